/*
 * Shows a bottom-sheet list of camera channels and returns the tapped one as the dialog result.
 * The list mirrors CommonApi.videoList: each emission replaces the adapter's data and redraws
 * every row. Tapping a row calls submit with that row's channel. That closes the sheet, and the
 * base class's dismiss listener then delivers the channel. Each row shows the channel's equipment
 * address.
 */
package com.lanrolor.holosens.op.widget

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lanrolor.holosens.op.R
import com.lanrolor.holosens.op.databinding.DialogChooseCameraFragmentBinding
import com.lanrolor.holosens.op.databinding.LayoutItemTextBinding
import com.lanrolor.holosens.op.net.CommonApi
import com.lanrolor.holosens.op.vo.DeviceChannel

class ChooseCameraFragment : BaseReturnDialogFragment<DeviceChannel>() {
    /**
     * Keeps the channel it last bound so a click reports the row's current data; binding null
     * shows an empty label.
     */
    private class VHTxt(
        val mBinding: LayoutItemTextBinding,
    ) : RecyclerView.ViewHolder(mBinding.root) {
        var data: DeviceChannel? = null
        fun apply(data: DeviceChannel?) {
            this.data = data
            mBinding.text.text = data?.equipment_address ?: ""
        }
    }

    /**
     * onItemClick gets the holder's bound channel, which is null if the row was bound out of
     * range.
     */
    private class VAdapter(val onItemClick: (DeviceChannel?) -> Unit) :
        RecyclerView.Adapter<VHTxt>() {
        val mData: ArrayList<DeviceChannel> = ArrayList()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VHTxt {
            val holder =  VHTxt(
                LayoutItemTextBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
            // Set once per holder, but it reads holder.data at click time, so a recycled holder
            // reports its newest channel.
            holder.mBinding.root.setOnClickListener {
                onItemClick(holder.data)
            }
            return holder
        }

        override fun onBindViewHolder(holder: VHTxt, position: Int) {
            // A position outside mData binds null and gives a blank row instead of throwing.
            val data = if(position in mData.indices){
                mData[position]
            }else {
                null
            }
            holder.apply(data)

        }

        override fun getItemCount(): Int {
            return mData.size
        }

    }

    private var mBinding: DialogChooseCameraFragmentBinding? = null
    /**
     * Every tap submits, so the first tap closes the dialog with that channel as the result.
     */
    private val adapter:VAdapter = VAdapter { data ->
        submit(data)
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mBinding = DialogChooseCameraFragmentBinding.inflate(inflater)
        return mBinding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mBinding?.recyclerView?.layoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL,false)
        mBinding?.recyclerView?.adapter = adapter
        // Registered with the fragment as owner. Each emitted list replaces the rows wholesale, so
        // notifyDataSetChanged redraws them all.
        CommonApi.videoList.observe(this@ChooseCameraFragment){
            adapter.mData.clear()
            adapter.mData.addAll(it)
            adapter.notifyDataSetChanged()
        }
    }


}
