/*
 * Shows a list of MemberModel rows, each with a checkbox, name, mobile number and a profile image
 * loaded through Glide, and reports checkbox taps to an OnMemberClick. Callers fill and empty the
 * backing list through addAll, clear and removeItem, and each of these then refreshes the whole
 * list.
 */
package com.dradalor.ui.student.member_list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dradalor.R
import kotlinx.android.synthetic.main.row_member.view.*

class MemberAdapter(
    private val mActivity: Context,
    val onMemberClick: OnMemberClick
) : RecyclerView.Adapter<MemberAdapter.MyViewHolder>() {

    // Backing list read by onBindViewHolder and getItemCount; change it through the methods below
    // so that the view is notified.
    var mModel = ArrayList<MemberModel>()

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {

        with(holder.itemView) {

            val model = mModel.get(listPosition)

            // Every bound row starts checked, so a recycled row never keeps the state of the
            // member it showed before.
            chkMember.isChecked = true
            chkMember.setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed) {
                    // The position is captured at bind time; removeItem refreshes all rows, so
                    // later callbacks carry the updated positions.
                    if (isChecked) {
                        onMemberClick.onMemberSelectClick(
                            listPosition,
                            model.id.toString(),
                            model.name,
                            model.mobile,
                            model.profile_image,
                        )
                    } else {
                        onMemberClick.onMemberRemoveClick(
                            listPosition,
                            model.id.toString()
                        )
                    }
                }
            }

            txtUserName.text = model.name
            txtContactNo.text = model.mobile

            Glide.with(mActivity)
                .load(model.profile_image)
                .into(imgProfile)
        }
    }

    override fun getItemCount(): Int {
        return mModel.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.row_member, parent, false)
        return MyViewHolder(v)
    }

    var selected = -1

    fun addAll(mData: ArrayList<MemberModel>?) {
        mModel.addAll(mData!!)
        notifyItemInserted(mModel.size - 1)
        notifyDataSetChanged()
    }

    fun clear() {
        mModel.clear()
        notifyDataSetChanged()
    }

    fun removeItem(position: Int) {
        mModel.removeAt(position)
        notifyItemRemoved(position)
        notifyDataSetChanged();
    }
}
