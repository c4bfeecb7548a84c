/*
 * Pages a fixed number of PhotoView items and leaves the loading to the caller: each bind passes
 * the position and its PhotoView to IViewHolderListener.showImage. The count is fixed at
 * construction, so a changed image list needs a new adapter.
 */
package com.lanrolor.holosens.op.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.finalteam.galleryfinal.widget.zoonview.PhotoView
import com.lanrolor.holosens.op.databinding.ItemPreviewBinding

/**
 * One zoomable page per image; the listener loads the image of each position.
 */
class ImagePreviewAdapter(private val count: Int, private val listener: IViewHolderListener) :
    RecyclerView.Adapter<ImagePreviewAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemPreviewBinding) : RecyclerView.ViewHolder(binding.root)

    interface IViewHolderListener {
        fun showImage(position: Int, photoView: PhotoView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemPreviewBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Called on every bind, including for recycled holders, so showImage must replace whatever
        // image the PhotoView held before.
        listener.showImage(position, holder.binding.photoView)
    }

    override fun getItemCount() = count
}
