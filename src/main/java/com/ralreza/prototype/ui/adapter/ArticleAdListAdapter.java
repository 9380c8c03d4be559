/*
 * A RecyclerView adapter for an article feed that mixes articles, ads from several networks, an
 * optional header row and a "last load" marker row. When headerItem is set it occupies adapter
 * position 0, and every other position is shifted by one; toDataIndex maps positions back into
 * items. getItemViewType turns an article's type, its image mode and the channel's display mode
 * into a view type. onCreateArticleViewHolder inflates the matching layout and wires its clicks,
 * and onBindArticleViewHolder fills it. imageLoader and adLoader exist only while the adapter is
 * attached to a RecyclerView.
 */
package com.ralreza.prototype.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralreza.ad.AdLoader;
import com.ralreza.ad.ImageLoader;
import com.ralreza.news.haitukx.R;
import com.ralreza.prototype.base.PageContext;
import com.ralreza.prototype.data.proto.ArticleProto.Article;
import com.ralreza.prototype.data.proto.ArticleProto.Channel;
import com.ralreza.prototype.ui.adapter.ad.AdImageViewHolder;
import com.ralreza.prototype.ui.adapter.ad.AdImagesViewHolder;
import com.ralreza.prototype.ui.adapter.ad.VideoAdViewHolder;
import com.ralreza.prototype.ui.adapter.baidu.BaiduAdImageViewHolder;
import com.ralreza.prototype.ui.adapter.baidu.BaiduAdImagesViewHolder;
import com.ralreza.prototype.ui.adapter.baidu.BaiduVideoAdViewHolder;
import com.ralreza.prototype.ui.adapter.holder.ArticleViewHolder;
import com.ralreza.prototype.ui.adapter.holder.CityHeaderViewHolder;
import com.ralreza.prototype.ui.adapter.holder.SimpleViewHolder;
import com.ralreza.prototype.ui.adapter.tencent.TencentAdBigImageViewHolder;
import com.ralreza.prototype.ui.adapter.tencent.TencentAdImageViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdListAdapter extends BaseArticleAdapter {
    private final String logTag = "ArticleADListAdapter";

    /**
     * View-type ids handled here; any type not listed falls back to the base adapter, so these
     * must not collide with the ids it returns.
     */
    private final int TYPE_AD_RIGHT_IMAGE = 93;
    private final int TYPE_AD_MULTI_IMAGE = 94;
    private final int TYPE_AD_BIG_IMAGE = 95;
    private final int TYPE_BAIDU_AD_RIGHT_IMAGE = 96;
    private final int TYPE_BAIDU_AD_BIG_IMAGE = 97;
    private final int TYPE_TENCENT_AD_RIGHT_IMAGE = 186;
    private final int TYPE_TENCENT_AD_BIG_IMAGE = 99;
    private final int TYPE_VIDEO_AD_BIG_IMAGE = 100;
    private final int TYPE_BAIDU_VIDEO_AD_BIG_IMAGE = 101;
    private final int TYPE_YD_AD_MULTI_IMAGE = 109;
    private final int TYPE_LAST_LOAD = 189;
    private final int TYPE_LOGIN_HEADER = 190;
    private final int TYPE_CITY_HEADER = 191;

    /**
     * Data rows only; the header is kept apart, and the footer marker lives inside this list.
     */
    private List<Article> items;

    private ImageLoader imageLoader;

    private final View.OnClickListener itemClickListener;

    private AdLoader adLoader;

    private final Channel.DisplayMode adDisplayMode;

    /**
     * The single header row, either a login prompt or a city picker; showing one replaces the
     * other.
     */
    private Article headerItem;
    /**
     * One marker article that is reused: prependItems moves it rather than making a new one each
     * time.
     */
    private Article footerItem;

    /**
     * Until setItems runs, getItemCount hides the list rows, so only a header can show.
     */
    private boolean dataLoaded;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateArticleViewHolder(parent, viewType);
    }

    public ArticleAdListAdapter(PageContext context,
                                Channel.DisplayMode adDisplayMode,
                                View.OnClickListener itemClickListener,
                                View.OnClickListener imageDisplayModeClickListener) {
        super(context, adDisplayMode, itemClickListener, imageDisplayModeClickListener);
        this.itemClickListener = itemClickListener;
        this.adDisplayMode = adDisplayMode;
        items = new ArrayList<>();
    }

    public List<Article> getItems() {
        return items;
    }

    /**
     * Copies into the existing list rather than keeping the caller's list, so getItems keeps
     * returning the same object.
     */
    public void setItems(List<Article> items) {
        dataLoaded = true;
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(0, items);
        }
        notifyDataSetChanged();
    }

    public void updateItems(List<Article> items, boolean requestFresh) {
        if (items == null || items.size() == 0)
            return;
        if (requestFresh) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        } else {
            // The new rows start after the old data plus the header row. For example, 10 items
            // with a header means insertion at position 11.
            int offset = this.items.size();
            if (headerItem != null) {
                offset += 1;
            }
            this.items.addAll(items);
            notifyItemRangeInserted(offset, items.size());
        }
    }

    public void prependItems(List<Article> items, boolean requestFresh) {
        if (items == null || items.size() == 0)
            return;
        // A fresh load drops everything, the marker included; otherwise the marker is placed
        // between the new rows and the old ones.
        if (requestFresh) {
            this.items.clear();
        } else {
            if (footerItem == null) {
                footerItem = Article
                        .newBuilder()
                        .setStyle(1)
                        .setType(Article.ItemType.lastLoadItem)
                        .build();
            } else {
                // Removes the marker from its earlier spot so that it appears only once.
                this.items.remove(footerItem);
            }
            this.items.add(0, footerItem);
        }
        // For example, old [a, b] with new [x, y] and requestFresh false becomes [x, y, marker, a,
        // b].
        this.items.addAll(0, items);
        notifyDataSetChanged();
    }

    public void refreshItem(Article item) {
        for (int i = 0, size = items.size(); i < size; i++) {
            // Matches by id and refreshes only the first match, shifted by one past the header
            // when one is shown.
            if (items.get(i).getId() == item.getId()) {
                if (headerItem != null) {
                    notifyItemChanged(i + 1);
                } else {
                    notifyItemChanged(i);
                }
                break;
            }
        }
    }

    public void showLoginHeader() {
        // Does nothing while any header, including a city header, is shown.
        if (headerItem == null) {
            headerItem = Article.newBuilder()
                    .setStyle(2)
                    .setType(Article.ItemType.loginItem)
                    .build();
            notifyItemInserted(0);
        }
    }

    public void hideLoginHeader() {
        // Removes whichever header is present, not only a login header.
        if (headerItem != null) {
            headerItem = null;
            notifyItemRemoved(0);
        }
    }

    public void showCityHeader(String city) {
        if (headerItem == null) {
            headerItem = Article.newBuilder()
                    .setStyle(3)
                    .setType(Article.ItemType.cityPicker)
                    .setText(city)
                    .build();
            notifyItemInserted(0);
        } else {
            // Protobuf messages are immutable, so changing the text, or turning a login header
            // into the city header, means rebuilding the message and reporting row 0 as changed.
            headerItem = headerItem
                    .toBuilder()
                    .setStyle(3)
                    .setType(Article.ItemType.cityPicker)
                    .setText(city)
                    .build();
            notifyItemChanged(0);
        }
    }

    /**
     * Like hideLoginHeader, this clears any header type.
     */
    public void hideCityHeader() {
        if (headerItem != null) {
            headerItem = null;
            notifyItemRemoved(0);
        }
    }

    @NonNull
    @Override
    public ArticleViewHolder onCreateArticleViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ArticleViewHolder holder;
        switch (viewType) {
            case TYPE_AD_RIGHT_IMAGE:
                view = inflater.inflate(R.layout.recycler_item_article_ad_image, parent, false);
                view.setOnClickListener(itemClickListener);
                holder = new AdImageViewHolder(view);
                break;
            case TYPE_AD_MULTI_IMAGE:
                view = inflater.inflate(R.layout.recycler_item_article_ad_images, parent, false);
                view.setOnClickListener(itemClickListener);
                holder = new AdImagesViewHolder(view);
                break;
            case TYPE_AD_BIG_IMAGE:
                view = inflater.inflate(R.layout.recycler_item_article_ad_big_image, parent, false);
                view.setOnClickListener(itemClickListener);
                holder = new AdImageViewHolder(view);
                break;
            case TYPE_BAIDU_AD_RIGHT_IMAGE:
                view = inflater.inflate(R.layout.recycler_item_article_baidu_ad_image, parent, false);
                view.setOnClickListener(itemClickListener);
                holder = new BaiduAdImageViewHolder(view);
                break;
            case TYPE_BAIDU_AD_BIG_IMAGE:
                view = inflater.inflate(R.layout.recycler_item_article_baidu_ad_big_image, parent, false);
                view.setOnClickListener(itemClickListener);
                holder = new BaiduAdImageViewHolder(view);
                break;
            case TYPE_VIDEO_AD_BIG_IMAGE:
                view = inflater.inflate(R.layout.recycler_item_article_video_ad_big_image, parent, false);
                view.setOnClickListener(itemClickListener);
                holder = new VideoAdViewHolder(view);
                break;
            case TYPE_BAIDU_VIDEO_AD_BIG_IMAGE:
                view = inflater.inflate(R.layout.recycler_item_article_video_baidu_ad_big_image, parent, false);
                view.setOnClickListener(itemClickListener);
                holder = new BaiduVideoAdViewHolder(view);
                break;
            case TYPE_TENCENT_AD_RIGHT_IMAGE:
                // Tencent ad rows get no item click listener here.
                view = inflater.inflate(R.layout.recycler_item_article_tencent_ad_image, parent, false);
                holder = new TencentAdImageViewHolder(view);
                break;
            case TYPE_TENCENT_AD_BIG_IMAGE:
                view = inflater.inflate(R.layout.recycler_item_article_tencent_ad_big_image, parent, false);
                holder = new TencentAdBigImageViewHolder(view);
                break;
            case TYPE_YD_AD_MULTI_IMAGE:
                view = inflater.inflate(R.layout.recycler_item_article_yd_ad_images, parent, false);
                view.setOnClickListener(itemClickListener);
                holder = new BaiduAdImagesViewHolder(view);
                break;
            case TYPE_LAST_LOAD:
                view = inflater.inflate(R.layout.recycler_item_article_last_view_position, parent, false);
                // In the marker row only the refresh button is clickable, not the whole row.
                view.findViewById(R.id.do_refresh).setOnClickListener(itemClickListener);
                holder = new SimpleViewHolder(view);
                break;
            case TYPE_LOGIN_HEADER:
                view = inflater.inflate(R.layout.recycler_item_article_login_header, parent, false);
                view.findViewById(R.id.to_auth).setOnClickListener(itemClickListener);
                // The close button hides the header itself, with no call out to the page's
                // listener.
                view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideLoginHeader();
                    }
                });
                holder = new SimpleViewHolder(view);
                break;
            case TYPE_CITY_HEADER:
                view = inflater.inflate(R.layout.recycler_item_article_change_header_city, parent, false);
                view.findViewById(R.id.change_city).setOnClickListener(itemClickListener);
                view.findViewById(R.id.change_to_located).setOnClickListener(itemClickListener);
                holder = new CityHeaderViewHolder(view);
                break;
            default:
                // Regular article types are created by the base adapter.
                holder = super.onCreateArticleViewHolder(parent, viewType);
                break;
        }
        return holder;
    }

    @Override
    public void onBindArticleViewHolder(@NonNull ArticleViewHolder holder, int position) {
        // Only the city header has data to bind; the login header's layout has no per-item data.
        if (headerItem != null && position == 0) {
            switch (headerItem.getType()) {
                case cityPicker:
                    holder.bind(headerItem);
                    break;
            }
            return;
        }
        Article item = items.get(toDataIndex(position));
        switch (item.getType()) {
            case ad:
                holder.bind(item);
                break;
            case baiduAd:
                bindBaiduAd(holder, item);
                break;
            case tencentAd:
                bindTencentAd(holder, item);
                break;
            // The marker row has nothing to bind.
            case lastLoadItem:
                break;
            default:
                super.onBindArticleViewHolder(holder, position);
                break;
        }
    }

    /**
     * Sets the big or small image flag, then loads the picture through imageLoader, which is set
     * only while attached. Image modes not listed bind nothing.
     */
    private void bindBaiduAd(ArticleViewHolder holder, Article item) {
        String picUrl = item.getPicUrl();
        switch (item.getImageMode()) {
            case bigImage:
                holder.setBigImage(true);
                imageLoader.load(holder, picUrl);
                break;
            case rightImage:
                holder.setBigImage(false);
                imageLoader.load(holder, picUrl);
                break;
            case mutilImage:
                holder.setBigImage(false);
                imageLoader.load(holder, picUrl);
                break;
        }
    }

    /**
     * Only big and right image modes load, through adLoader; other modes leave the holder as it
     * is.
     */
    private void bindTencentAd(ArticleViewHolder holder, Article item) {
        String picUrl = item.getPicUrl();
        switch (item.getImageMode()) {
            case bigImage:
                adLoader.load(holder, picUrl);
                break;
            case rightImage:
                adLoader.load(holder, picUrl);
                break;
        }
    }

    @Override
    protected Article getItem(int position) {
        if (headerItem != null && position == 0) {
            return headerItem;
        }
        return items.get(toDataIndex(position));
    }

    // the header item, when present, occupies adapter position 0
    private int toDataIndex(int position) {
        int index = position;
        if (headerItem != null) {
            index -= 1;
        }
        return index;
    }

    @Override
    public int getItemViewType(int position) {
        // A header whose type is neither login nor city picker yields type 0.
        if (headerItem != null && position == 0) {
            switch (headerItem.getType()) {
                case loginItem:
                    return TYPE_LOGIN_HEADER;
                case cityPicker:
                    return TYPE_CITY_HEADER;
            }
            return 0;
        }
        Article item = items.get(toDataIndex(position));
        switch (item.getType()) {
            case ad:
                switch (item.getImageMode()) {
                    case bigImage:
                        // A channel in video display mode turns big-image ads into the video
                        // layout. For example, an ad item with bigImage in a video channel gives
                        // TYPE_VIDEO_AD_BIG_IMAGE.
                        return adDisplayMode != null && adDisplayMode == Channel.DisplayMode.video ? TYPE_VIDEO_AD_BIG_IMAGE : TYPE_AD_BIG_IMAGE;
                    case rightImage:
                        return TYPE_AD_RIGHT_IMAGE;
                    case mutilImage:
                        return TYPE_AD_MULTI_IMAGE;
                }
                break;
            case baiduAd:
                switch (item.getImageMode()) {
                    case bigImage:
                        return adDisplayMode != null && adDisplayMode == Channel.DisplayMode.video ? TYPE_BAIDU_VIDEO_AD_BIG_IMAGE : TYPE_BAIDU_AD_BIG_IMAGE;
                    case rightImage:
                        return TYPE_BAIDU_AD_RIGHT_IMAGE;
                    case mutilImage:
                        return TYPE_YD_AD_MULTI_IMAGE;
                }
                break;
            case tencentAd:
                switch (item.getImageMode()) {
                    case bigImage:
                        return TYPE_TENCENT_AD_BIG_IMAGE;
                    case rightImage:
                        return TYPE_TENCENT_AD_RIGHT_IMAGE;
                }
                break;
            case lastLoadItem:
                return TYPE_LAST_LOAD;
            default:
                return super.getItemViewType(position);
        }
        // Reached by ad items whose image mode matches no case above.
        return 0;
    }

    @Override
    public int getItemCount() {
        // For example, before setItems, with a header showing, the count is 1.
        int count = dataLoaded ? items.size() : 0;
        if (headerItem != null) {
            count += 1;
        }
        return count;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Both loaders use the RecyclerView's context and live until detach, which releases them
        // and sets them to null.
        imageLoader = new ImageLoader(recyclerView.getContext());
        adLoader = new AdLoader(recyclerView.getContext(), "YOUR_TENCENT_AD_APP_ID");
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        imageLoader.release();
        imageLoader = null;

        adLoader.release();
        adLoader = null;
    }
}
