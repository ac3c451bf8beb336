/*
 * Binds each group member to a recycled row_grp view, showing the name and profile picture,
 * marking the row whose userId equals adminId, and hiding the divider under the last row. Every
 * bind also sets the visibility of the outer llAdd and view_grp views from status and isAdmin.
 * Long-pressing a row while isAdmin is "1" passes the row's position, user id and name to the
 * OnDeleteUser callback. The list itself is never changed here.
 */
package com.dradalor.ui.student.group_info

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dradalor.R
import com.dradalor.data.models.GrpDetailResponse
import com.dradalor.utils.gone
import com.dradalor.utils.invisible
import com.dradalor.utils.visible

import kotlinx.android.synthetic.main.row_grp.view.*

class GrpInfoAdapter(private val mActivity: Context, private val mModel: List<GrpDetailResponse.Data.GroupUser>,var isAdmin:String,val onDeleteUser: OnDeleteUser,
                     var adminId:String,var status:String,var llAdd: LinearLayout,var view_grp: View): RecyclerView.Adapter<GrpInfoAdapter.MyViewHolder>() {
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_grp,parent,false)
        return MyViewHolder(itemView)


    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.apply {
            itemView.apply {
                val model = mModel[position]

                if (model != null) {
                    tvUserName.text = model.name

                    Glide
                        .with(mActivity)
                        .load(model.profileImage)  // URL of the image
                        .into(imgProfile)    // The ImageView

                    // llAdd and view_grp sit outside the row: with status "0" (only the admin
                    // invites) they show only to the admin.
                    if(status == "0")
                    {
                        if (isAdmin == "1")
                        {
                            llAdd.visible()
                            view_grp.visible()
                        }
                        else
                        {
                            llAdd.gone()
                            view_grp.gone()
                        }
                    }
                    // The badge uses invisible rather than gone, so it keeps its space and names
                    // line up whether or not the row is the admin's; both branches are set because
                    // holders are reused.
                    if (adminId == model.userId)
                    {
                        ll_admin.visible()
                    }else
                    {
                        ll_admin.invisible()
                    }



                    cs_grp.setOnLongClickListener {
                        if (isAdmin == "1") {
                            onDeleteUser.onDeleteUser(position,model.userId.toString(),model.name.toString())
                        }

                        // Returning true consumes the long press for every user, even when isAdmin
                        // is not "1" and no callback fires.
                        true
                    }

                }
                // With three members, only position 2 hides divider v1; the else branch restores
                // it on recycled holders.
                if (position==mModel.size-1)
                {
                    v1.gone()
                }
                else{
                    v1.visible()
                }
            }
        }
    }

    override fun getItemCount(): Int =  mModel.size
}
