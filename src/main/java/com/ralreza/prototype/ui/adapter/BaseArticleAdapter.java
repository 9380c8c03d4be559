/*
 * Creates and binds article rows for its subclasses' adapters. onCreateArticleViewHolder inflates
 * recycler_item_article with the page's context and attaches the two shared click listeners once
 * per holder, not on every bind. onBindViewHolder casts each holder to ArticleViewHolder, sets the
 * picture's size, and binds the article that getItem returns for the position.
 */
package com.ralreza.prototype.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralreza.news.haitukx.R;
import com.ralreza.prototype.base.PageContext;
import com.ralreza.prototype.data.proto.ArticleProto.Article;
import com.ralreza.prototype.data.proto.ArticleProto.Channel;
import com.ralreza.prototype.ui.adapter.holder.ArticleViewHolder;

/**
 * Plain article rows: a row's click goes to the item listener, its picture's to the image-mode
 * listener. Subclasses add row types and say through getItem which article a position holds.
 */
public abstract class BaseArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final PageContext context;
    private final View.OnClickListener itemClickListener;
    private final View.OnClickListener imageDisplayModeClickListener;

    public BaseArticleAdapter(PageContext context,
                              Channel.DisplayMode displayMode,
                              View.OnClickListener itemClickListener,
                              View.OnClickListener imageDisplayModeClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.imageDisplayModeClickListener = imageDisplayModeClickListener;
    }

    protected abstract Article getItem(int position);

    @NonNull
    public ArticleViewHolder onCreateArticleViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context.getContext()).inflate(R.layout.recycler_item_article, parent, false);
        // One listener serves every row. bind stores the article in the row's tag, which lets a
        // shared listener tell the rows apart.
        view.setOnClickListener(itemClickListener);
        ArticleViewHolder holder = new ArticleViewHolder(view);
        // getImage must not return null here: a layout without the image view would throw on this
        // line.
        holder.getImage().setOnClickListener(imageDisplayModeClickListener);
        return holder;
    }

    public void onBindArticleViewHolder(@NonNull ArticleViewHolder holder, int position) {
        Article item = getItem(position);
        // The height is set before bind: 180 dp for bigImage and 72 dp for other modes, scaled by
        // the screen density.
        holder.setBigImage(item.getImageMode() == Article.ImageMode.bigImage);
        holder.bind(item);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every view type must produce an ArticleViewHolder or a subclass of it, or this cast
        // throws.
        onBindArticleViewHolder((ArticleViewHolder) holder, position);
    }
}
