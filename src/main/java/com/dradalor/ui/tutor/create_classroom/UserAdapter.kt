/*
 * Lists UserModel entries in row_contact rows, showing each entry's title, number and a
 * Glide-loaded profile image. Data enters only through addAll. Tapping a row's close icon removes
 * that entry from the adapter's own list. The adapter then passes the position to the
 * OnDeleteClick given at construction, so the caller can mirror the removal in its own data.
 */
package com.dradalor.ui.tutor.create_classroom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.utils.setSafeOnClickListener

import kotlinx.android.synthetic.main.row_contact.view.*

import java.util.ArrayList

class UserAdapter(
    private val mActivity: Context,
    private val onDeleteClick: OnDeleteClick
) : RecyclerView.Adapter<UserAdapter.MyViewHolder>() {
    /**
     * Filled only through addAll; a closed row is dropped from it, and clear empties it.
     */
    private var mModel = ArrayList<UserModel>()

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_contact, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {

        holder.itemView.apply {
            // This throws if listPosition is outside mModel. RecyclerView only asks for positions
            // below getItemCount, which is mModel.size.
            val model = mModel[listPosition]

            tv_phone_no.text = model.number
            tv_user_name.text = model.title
            Glide.with(mActivity).load(model.img)
                .into(img_profile)

            // Order here: drop the row, rebind everything, then tell the listener. listPosition is
            // the value captured when this row was bound.
            img_close.setSafeOnClickListener {
                mModel.removeAt(listPosition)
                notifyDataSetChanged()
                onDeleteClick.onDeleteClick(listPosition)
            }

        }
    }

    override fun getItemCount(): Int {
        return mModel.size
    }

    /**
     * Appends every entry of mData after the existing ones, so two calls without clear in between
     * show the rows twice. A null argument throws at the !! assertion before anything is added.
     */
    fun addAll(mData: java.util.ArrayList<UserModel>?) {
        mModel.addAll(mData!!)
        notifyItemInserted(mModel.size - 1)
        notifyDataSetChanged()
    }

    fun clear() {
        mModel.clear()
        notifyDataSetChanged()
    }
}
