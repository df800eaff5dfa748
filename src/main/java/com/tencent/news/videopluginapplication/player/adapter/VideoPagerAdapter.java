/*
 * Lays out BroadCast entries as pages for a ViewPager, six per page in up to two centred rows of
 * up to three. getItemPosition returns POSITION_NONE, so after a data change and notify every page
 * is rebuilt from mArrayList. Sizes and colours come from resources on the first item built. The
 * entry whose progid equals mCurrentVid is drawn with a bordered image and a different text
 * colour. Tapping an item hides mVideoSelectPage and passes the tapped view, tagged with its
 * BroadCast, to the listener set by setOnClickSelectItemListener; tapping blank page area only
 * hides the page.
 */
package com.tencent.news.videopluginapplication.player.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.news.dynamicload.bridge.image.DLAsyncImageViewProxy;
import com.tencent.news.dynamicload.bridge.image.DLDecodeOption;
import com.tencent.news.dynamicload.bridge.image.DLImageView;
import com.tencent.news.model.pojo.BroadCast;
import com.tencent.news.model.pojo.ImageType;
import com.tencent.news.videopluginapplication.R;
import com.tencent.news.videopluginapplication.player.utils.SLog;

import java.util.ArrayList;
import java.util.List;

public class VideoPagerAdapter extends PagerAdapter {
    /**
     * Pixel sizes and colours below are filled once by initValues, and stay 0 until the first item
     * is created.
     */
    int mItemImgWidth;
    int mItemImgHeight;
    int mItemTxtWidth;
    int mItemTxtTopMargin;
    int mItemTxtTextSize;
    int mItemTxtTextColor;
    int mcurrentItemTxtTextColor;
    int mItemTopMargin;
    int mItemBottomMargin;
    int mItemLeftMargin;
    int mItemRightMargin;
    int mItemImgCurrentBorderWidth;
    private ArrayList<BroadCast> mArrayList = new ArrayList<BroadCast>();
    private Context mContext;
    private FrameLayout mVideoSelectPage;
    private String mCurrentVid;
    private View.OnClickListener mOnClickSelectItemListener;
    /**
     * Items per page; it must match the two rows of at most three columns built in
     * instantiateItem.
     */
    private int mPrePageNumsItem = 6;
    private boolean hasInitValue = false;
    private DLDecodeOption mDecodeOption = null;
    public VideoPagerAdapter(Context context, FrameLayout videoSelectPage) {
        this.mVideoSelectPage = videoSelectPage;
        this.mContext = context;
        SLog.i("CVideoViewController", "VideoPagerAdapter create ");
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        int count = mArrayList.size();
        // Ceiling division: 7 items gives 7/6 = 1, and 6*1 < 7 raises it to 2 pages; 12 gives
        // exactly 2; 0 gives 0.
        int pageCount = count / mPrePageNumsItem;
        if (mPrePageNumsItem * pageCount < count) {
            ++pageCount;
        }
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout pageView = null;

        int maxPage = getCount();

        // An out-of-range position adds nothing and returns null.
        if (position >= 0 && position < maxPage) {
            int startListPosition = position * mPrePageNumsItem;

            int maxListPosition = mArrayList.size();

            pageView = new LinearLayout(mContext);
            LinearLayout.LayoutParams lpPageView = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            pageView.setLayoutParams(lpPageView);
            pageView.setGravity(Gravity.CENTER);
            pageView.setPadding(0, 0, 0, 0);

            pageView.setOrientation(LinearLayout.VERTICAL);

            int oneLineNums = 3;

            // Columns per row depend on how many items remain from this page's start. 1 or 2 left
            // puts them all in one row. 3 or 4 left gives two per row, so 3 becomes a row of 2,
            // then a row of 1 and a filler. 5 or more gives three per row, so 5 becomes 3, then 2
            // and a filler.
            if (maxListPosition - startListPosition <= 2) {
                oneLineNums = maxListPosition - startListPosition;
            } else if (maxListPosition - startListPosition <= 4) {
                oneLineNums = 2;
            } else {
                oneLineNums = 3;
            }

            // At most two rows; the break stops an empty second row when the first row used up the
            // items.
            for (int k = 0; k < 2; ++k) {
                if (startListPosition >= maxListPosition) {
                    break;
                }
                LinearLayout groupView = new LinearLayout(mContext);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                groupView.setLayoutParams(lp);
                groupView.setGravity(Gravity.CENTER);
                groupView.setPadding(0, 0, 0, 0);

                groupView.setOrientation(LinearLayout.HORIZONTAL);
                int i = 0;
                // startListPosition advances across both rows, so the second row continues where
                // the first stopped.
                for (; i < oneLineNums && startListPosition < maxListPosition; ++i, ++startListPosition) {
                    LinearLayout view = createItem(startListPosition);
                    groupView.addView(view);

                }
                // Fillers pad a short row to the same column count so its items stay aligned with
                // the row above.
                for (; i < oneLineNums; ++i) {
                    View view = createEmptyItem();
                    groupView.addView(view);
                }
                pageView.addView(groupView);
            }
            // Taps on page area outside any item close the selection page.
            pageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mVideoSelectPage != null) {
                        mVideoSelectPage.setVisibility(View.GONE);
                    }
                }
            });
            container.addView(pageView, 0);
        }
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view returned by instantiateItem; nothing is cached, so it is rebuilt
        // when needed.
        container.removeView((View) object);
        SLog.i("CVideoViewController", "VideoPagerAdapter ---destroyItem--- " + position);
    }

    public void setData(List<BroadCast> arrayList) {
        // Copies the entries so later changes to the caller's list do not affect the pages; a null
        // list throws from addAll after the old entries are already cleared. No notify is done
        // here.
        mArrayList.clear();
        mArrayList.addAll(arrayList);
    }

    public void setCurrnetVid( String vid) {
        // Affects only items built afterwards; it is compared with each BroadCast's progid.
        mCurrentVid = vid;
    }

    public void cleanPageView() {
        mArrayList.clear();
    }

    public int getArrayListSize() {
        return mArrayList.size();
    }

    private void initValues() {
        // Runs once; the decode option is sized to the image box with centre crop, and text width
        // follows the image width.
        if ( !hasInitValue) {
            hasInitValue = true;
            mDecodeOption = new DLDecodeOption();
            mItemTopMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.video_pager_adapter_item_top_margin);
            mItemBottomMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.video_pager_adapter_item_bottom_margin);
            mItemImgWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.video_pager_adapter_item_img_width);
            mItemImgHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.video_pager_adapter_item_img_height);
            mItemTxtWidth = mItemImgWidth;

            mItemLeftMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.video_pager_adapter_item_img_left_margin);
            mItemRightMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.video_pager_adapter_item_img_right_margin);
            mItemImgCurrentBorderWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.video_pager_adapter_item_img_current_border_width);

            mItemTxtTextSize = mContext.getResources().getDimensionPixelOffset(R.dimen.video_pager_adapter_item_txt_text_size);
            mItemTxtTopMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.video_pager_adapter_item_txt_top_margin);
            mItemTxtTextColor = mContext.getResources().getColor(R.color.video_pager_adapter_item_txt_text_color);
            mcurrentItemTxtTextColor = mContext.getResources().getColor(R.color.video_pager_adapter_current_item_txt_text_color);
            mDecodeOption.height = mItemImgHeight;
            mDecodeOption.width = mItemImgWidth;
            mDecodeOption.centerCrop = true;
        }
    }

    private LinearLayout createItem(int listPosition) {

        LinearLayout view;
        BroadCast broadCast = mArrayList.get(listPosition);
        if (!hasInitValue) {
            initValues();
        }

        view = new LinearLayout(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The current item's margins shrink by the border width because its image is wrapped in a
        // padding of that width. For example, margin 10 and border 2 give margin 8 plus 2 padding,
        // so the outer box matches the other items.
        if ( !TextUtils.isEmpty(mCurrentVid) && broadCast != null && mCurrentVid.equals(broadCast.progid)) {
            lp.leftMargin = mItemLeftMargin - mItemImgCurrentBorderWidth;
            lp.topMargin = mItemTopMargin - mItemImgCurrentBorderWidth;
            lp.rightMargin = mItemRightMargin - mItemImgCurrentBorderWidth;
            lp.bottomMargin = mItemBottomMargin - mItemImgCurrentBorderWidth;
            SLog.i("CVideoViewController", "VideoPagerAdapter createItem currentvid: " + mCurrentVid + " position:" + listPosition);
        } else {
            lp.leftMargin = mItemLeftMargin;
            lp.topMargin = mItemTopMargin;
            lp.rightMargin = mItemRightMargin;
            lp.bottomMargin = mItemBottomMargin;
        }

        SLog.i("CVideoViewController", "VideoPagerAdapter createItem leftMargin: " + mItemLeftMargin + " position:" + listPosition);

        view.setLayoutParams(lp);
        view.setPadding(0, 0, 0, 0);
        view.setOrientation(LinearLayout.VERTICAL);
        // The BroadCast tag is what the outer selection listener receives with the view.
        view.setTag(broadCast);
        // A null entry yields an empty container with no click listener.
        if (broadCast == null) {
            SLog.i("CVideoViewController", "VideoPagerAdapter createItem value==null " + listPosition);
        } else {
            DLImageView itemImg = new DLImageView(mContext);
            LinearLayout.LayoutParams itemImgLp = new LinearLayout.LayoutParams(
                    mItemImgWidth, mItemImgHeight);
            itemImgLp.gravity = Gravity.CENTER;
            itemImg.setLayoutParams(itemImgLp);

            if ( !TextUtils.isEmpty(mCurrentVid) && mCurrentVid.equals(broadCast.progid)) {
                LinearLayout linearLayout = new LinearLayout(mContext);
                LinearLayout.LayoutParams linearLayoutLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(linearLayoutLp);
                linearLayout.setPadding(mItemImgCurrentBorderWidth, mItemImgCurrentBorderWidth, mItemImgCurrentBorderWidth, mItemImgCurrentBorderWidth);
                linearLayout.setBackgroundResource(R.drawable.shape_video_item_img_background);
                linearLayout.addView(itemImg);
                view.addView(linearLayout);
            } else {
                view.addView(itemImg);
            }

            // 文本
            TextView itemTxt = new TextView(mContext);
            LinearLayout.LayoutParams lpItemTxt = new LinearLayout.LayoutParams(
                    mItemTxtWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            lpItemTxt.topMargin = mItemTxtTopMargin;
            itemTxt.setLayoutParams(lpItemTxt);
            // Titles are fixed at two lines and truncated with an ellipsis, so every item has the
            // same height.
            itemTxt.setLines(2);
            itemTxt.setEllipsize(TextUtils.TruncateAt.END);
            itemTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mItemTxtTextSize);
            if ( !TextUtils.isEmpty(mCurrentVid) && mCurrentVid.equals(broadCast.progid)) {
                itemTxt.setTextColor(mcurrentItemTxtTextColor);
            } else {
                itemTxt.setTextColor(mItemTxtTextColor);
            }
            itemTxt.setGravity(Gravity.CENTER_HORIZONTAL);
            view.addView(itemTxt);

            DLAsyncImageViewProxy itemImgProxy = new DLAsyncImageViewProxy(mContext, itemImg, null);

            itemImgProxy.setDecodeOption(mDecodeOption);

            String itemImgUrl = broadCast.getPic();
            String title = broadCast.getChname();
            if (TextUtils.isEmpty(title)) {
                // A missing channel name falls back to a fixed prefix plus the 1-based index;
                // entry 0 gets suffix 1.
                title = "镜头" + String.valueOf(listPosition + 1);
            }

            itemImgProxy.setUrl(itemImgUrl, ImageType.SMALL_IMAGE, R.drawable.default_video_img);
            itemTxt.setText(title);
            view.setOnClickListener(mSelectClickListener);
            SLog.i("CVideoViewController", "VideoPagerAdapter createItem ... " + listPosition);
        }
        return view;
    }

    /**
     * Placeholder with the same size and margins as a non-current image; the "empty" tag marks it
     * as not a real entry.
     */
    private View createEmptyItem() {
        View view = new View(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                mItemImgWidth, mItemImgHeight);

        lp.leftMargin = mItemLeftMargin;
        lp.topMargin = mItemTopMargin;
        lp.rightMargin = mItemRightMargin;
        lp.bottomMargin = mItemBottomMargin;
        view.setLayoutParams(lp);
        view.setTag("empty");
        return view;
    }

    private View.OnClickListener mSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The page is hidden first, even when no outer listener is set.
            if (mVideoSelectPage != null) {
                mVideoSelectPage.setVisibility(View.GONE);
            }

            if (mOnClickSelectItemListener != null) {
                // Forwards only views with a non-null tag other than the "empty" marker; views
                // from createItem carry their BroadCast.
                Object obj = v.getTag();
                if(obj != null) {
                    if (obj instanceof String && "empty".equals((String) obj)) {
                        SLog.i("CVideoViewController", "click empty");
                    } else {
                        mOnClickSelectItemListener.onClick(v);
                    }
                }
            }
        }
    };

    public void setOnClickSelectItemListener(View.OnClickListener onClickSelectItemListener) {
        this.mOnClickSelectItemListener = onClickSelectItemListener;
    }

}
