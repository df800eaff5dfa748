/*
 * Turns a CommentList into bullets and fills the BulletList that BaseBulletData caches. Each
 * comment becomes a bullet styled from the TVK_DanmuConfig when one is set, otherwise from the
 * comment's type and color. The bullet then takes its timing, content and priority from the
 * comment. The list is built lazily on the first getBulletList call; after that, setComments adds
 * new comments to the same list, pruning old bullets first unless the config keeps them alive.
 */
package com.tencent.qqlive.mediaplayer.bullet.data;

import com.tencent.qqlive.mediaplayer.api.TVK_DanmuConfig;
import com.tencent.qqlive.mediaplayer.bullet.TimeFormatter;
import com.tencent.qqlive.mediaplayer.bullet.controller.Comment;
import com.tencent.qqlive.mediaplayer.bullet.controller.CommentList;
import com.tencent.qqlive.mediaplayer.bullet.controller.CommentOptions;
import com.tencent.qqlive.mediaplayer.bullet.item.BulletItem;
import com.tencent.qqlive.mediaplayer.bullet.logic.BulletFactory;

import java.util.concurrent.locks.Lock;

public class ConfigBulletData extends BaseBulletData {
    private boolean showTime = false;
    private CommentList comments;
    BulletList list;
    private TVK_DanmuConfig config;

    public ConfigBulletData(TVK_DanmuConfig danmuConfig) {
        this.config = danmuConfig;
    }

    public void clearList() {
        if (list != null) {
            list.clear();
        }
    }

    /**
     * Before the list exists the comments are only stored, to be turned into bullets by
     * createList; afterwards they are appended right away.
     */
    public void setComments(CommentList comments) {
        this.comments = comments;
        if (list != null) {
            buildList(comments);
        }
    }

    /**
     * Comments are added to the existing list rather than replacing it; a null CommentList leaves
     * the list as is.
     */
    private BulletList buildList(CommentList comments) {
        if (list == null) {
            list = new BulletList();
        }
        if (comments == null) {
            return list;
        }
        BulletItem bullet = null;
        final int count = comments.getCount();
        Lock writeLock = list.getWriteLock();
        // The lock is reentrant, so removeBefore and add take it again inside this block; holding
        // it here makes pruning and all additions one step for readers. Without a config nothing
        // is pruned.
        writeLock.lock();
        try {
            if (config != null && !config.mKeepAlive) {
                // Drops bullets that started more than twice the display duration before the
                // clock. For example, duration 5 and clock.currentTime 60000 remove bullets starting
                // before 50000. clock must be set before this runs.
                list.removeBefore(clock.currentTime - (BulletSettings.getInstance().getDuration() * 2 * 1000));

            }
            Comment comment = null;
            for (int i = 0; i < count; i++) {
                comment = comments.getComment(i);

                if (config != null) {
                    bullet = createConfiguredBullet(comment);
                }
                else {
                    bullet = createBullet(comment);
                }

                fillBullet(bullet, comment);
                list.add(bullet);
            }

        } finally {
            writeLock.unlock();
        }

        return list;
    }

    /**
     * Type 10 goes on layer 0 and every other type on layer 1. The user's own comments are not
     * clickable and get textColor and borderColor of -1.
     */
    public BulletItem createBullet(Comment comment) {
        int type = comment.getType();
        BulletItem bullet = BulletFactory.create(type);
        bullet.textSize = BulletSettings.getInstance().getScaleRatio();
        if (type == 10) {
            bullet.layer = 0;
        }
        else {
            bullet.layer = 1;
        }
        final boolean clickable = !comment.isSelf();
        bullet.clickable = clickable;
        bullet.textColor = comment.getColor();
        if (!clickable) {
            bullet.textColor = -1;
            bullet.borderColor = -1;
        }
        return bullet;
    }

    public BulletItem createConfiguredBullet(Comment comment) {
        BulletItem bullet;
        // A style of -1 takes the bullet kind from the comment's type; any other value forces that
        // kind for every comment.
        int style = config.mDanmuStyle;

        if (style != -1) {//自定义样式

            bullet = BulletFactory.create(style);

        }
        else {
            bullet = BulletFactory.create(comment.getType());
        }

        // Every configured bullet goes on layer 1, whatever its type.
        bullet.layer = 1;
        bullet.fixedPosition = config.mElipseEnd;
        bullet.suffix = config.ems;

        final boolean clickable = !config.mDisablePraised;
        bullet.clickable = clickable;
        bullet.textColor = config.mDefaultTextColor;
        if (config.mDefaultTextSize == -1) {//是否使用默认字体
            bullet.textSize = BulletSettings.getInstance().getScaleRatio();
        }
        else {
            bullet.textSize = config.mDefaultTextSize;
        }

        // The self background is used only when the comment is the user's own and that drawable is
        // set. Padding is applied only when a background ends up set.
        if (comment.isSelf() && config.mSelfBackgrounDrawable != null) {
            bullet.icon = config.mSelfBackgrounDrawable;
        }
        else {
            bullet.icon = config.mBackgrounDrawable;
        }
        if (bullet.icon != null) {
            bullet.paddingHorizontal = config.mPaddingHorizon;
            bullet.paddingVertical = config.mPaddingVertical;
        }
        bullet.borderColor = config.mStrokeColor;
        // A row or column space of -1 keeps the bullet's own value.
        if (config.mRowSpace != -1) {//设置行间距  
            bullet.rowSpace = config.mRowSpace;
        }
        if (config.mColSpace != -1) {//设置列间距 
            bullet.colSpace = config.mColSpace;
        }

        bullet.config = config;

        return bullet;
    }

    /**
     * Checked in order self, op, friend, others, so a self comment that is also op gets the self
     * values (priority 3, pendingSteps 9000).
     */
    private void fillBullet(BulletItem bullet, Comment comment) {
        // Time points are in seconds and start times in milliseconds, e.g. 12 becomes 12000.
        bullet.setStartTime(comment.getTimePoint() * 1000L);
        bullet.commentId = comment.getCommentId();
        // With showTime the text becomes the formatted time, a colon and the comment text.
        if (showTime) {
            String time = TimeFormatter.format(comment.getTimePoint());
            bullet.content = time + ":" + comment.getContent();
        }
        else {
            bullet.content = comment.getContent();
        }

        bullet.headUrl = comment.getHeadUrl();
        bullet.tag = new CommentOptions(comment.isSelf(), comment.isOp(), comment.isFriend());
        if (comment.isSelf()) {
            bullet.priority = 3;
            bullet.pendingSteps = 9000;
        }
        else if (comment.isOp() != 0) {
            bullet.priority = 2;
            bullet.pendingSteps = 7000;
        }
        else if (comment.isFriend()) {
            bullet.priority = 1;
            bullet.pendingSteps = 4000;
        }
        else {
            bullet.priority = 0;
            bullet.pendingSteps = 2000;
        }
        // The clock is the one given to setClock, and null if it was never set.
        bullet.setTimeline(clock);
    }

    @Override
    protected BulletList createList() {
        return buildList(this.comments);
    }

    /** 
     * refresh config
     */
    public void setConfig(TVK_DanmuConfig config) {
        this.config = config;
    }

}
