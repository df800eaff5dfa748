/*
 * Feeds bullet items to a renderer. attach binds the renderer and filter into one reused visitor,
 * then walks the collection with it. For each unfinished item, the visitor measures the item once,
 * asks BulletScheduler to place it, and runs its shown handling once it becomes visible. start and
 * stop only forward to BulletScheduler's static calls.
 */
package com.tencent.qqlive.mediaplayer.bullet.dispatch;

import com.tencent.qqlive.mediaplayer.bullet.data.BulletCollection;
import com.tencent.qqlive.mediaplayer.bullet.data.BulletVisitor;
import com.tencent.qqlive.mediaplayer.bullet.logic.CommentFilter;
import com.tencent.qqlive.mediaplayer.bullet.logic.DanmakuItem;
import com.tencent.qqlive.mediaplayer.bullet.item.BulletItem;
import com.tencent.qqlive.mediaplayer.bullet.render.BulletRenderer;

/**
 * Dispatches data for rendering.
 *
 */
public class BulletDispatcher implements BulletLifecycle {

	/**
	 * Holds the current wall-clock time, refreshed in accepts and passed to every scheduling call.
	 */
	private final DanmakuItem timeTracker = new DanmakuItem();
	private final DispatchHandler handler = new DispatchHandler();

	@Override
	public void start() {
		BulletScheduler.start();
	}

	@Override
	public void stop() {
		BulletScheduler.stop();
	}

	@Override
	public void attach(BulletRenderer renderer, BulletCollection data, CommentFilter filter) {
		// Binding must come before traverse, since filter reads both fields. A later attach
		// rebinds the same handler.
		handler.bind(renderer, filter);
		data.traverse(handler);
	}

	private class DispatchHandler implements BulletVisitor {

		private BulletRenderer renderer;
		private CommentFilter filter;

		public void bind(BulletRenderer renderer, CommentFilter filter) {
			this.renderer = renderer;
			this.filter = filter;
		}

		@Override
		public boolean accepts(int totalSizeInScreen) {
			timeTracker.updateTime(System.currentTimeMillis());
			return true;
		}

		@Override
		public int filter(int index, BulletItem item) {
			// 1 is returned for finished items and for scheduled ones; 0 only when
			// BulletScheduler.schedule returns false.
			int ret = 1;
			if (!item.isFinished()) {
				//首次显示时还没经过测量，测量各宽高
				if (!item.isMeasured()) {
					item.measure(renderer);
				}
				if (!BulletScheduler.schedule(item, renderer, timeTracker, filter)) {
					ret = 0;
				}
				//显示后 后续处理
				if (!item.isShownHandled() && item.isShown()) {
					// Checked after scheduling so this pass's shown state counts; the
					// isShownHandled guard keeps onShown from repeating once handled.
					item.onShown(renderer);
				}
			}
			return ret;
		}

		@Override
		public void finish() {
		}
	};
}
