package com.calvalio.momsphere.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu

import com.bumptech.glide.Glide
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.calvalio.momsphere.PostListItem
import com.calvalio.momsphere.R
import com.calvalio.momsphere.ui.FeedFragment.PostListAdaptor

/**
 * Binds one post's snapshot onto a recycled holder: the image or video preview, the author lookup
 * and the overflow menu, which differs for the post's owner.
 */
class PostDataListener(private val adaptor: PostListAdaptor, private val holder: PostListAdaptor.CustomViewHolder, private val feedItem: PostListItem) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {

                    // When the post node is missing, nothing is changed and the holder keeps
                    // whatever it showed before.
                    if (dataSnapshot.exists()) {



                        // Only an exact empty string hides the image. A missing child reads as
                        // null, which is not equal to "", so it takes the visible branch.
                        if (dataSnapshot.child("post_image").getValue(String::class.java) == "") {
                           holder.img_post.visibility=View.GONE
                        } else {
                            holder.img_post.visibility=View.VISIBLE

                            // Any other post_type, including a missing one, shows the play overlay
                            // and opens no full-screen dialog.
                            if (dataSnapshot.child("post_type").getValue(String::class.java) == "image") {
                                holder.img_play.visibility=View.GONE
                                // This throws if adaptor.view is null when the snapshot arrives.
                                Glide.with(adaptor.view!!.context).load(dataSnapshot.child("post_image").getValue(String::class.java)).placeholder(R.drawable.ic_post_bg).into(holder.img_post)
                                holder.img_post.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(p0: View?) {
                                        // A new dialog is built on every tap, so each tap inflates
                                        // a fresh layout.
                                        val builder = AlertDialog.Builder(adaptor.view!!.context)

                                        val inflater=adaptor.fragment.getLayoutInflater()
                                        val dialogLayout = inflater.inflate(R.layout.image_dialog,  null);


                                        builder.setView(dialogLayout)

                                        val alertDialog = builder.create()

                                        // The current window attributes are copied first, so only
                                        // the width, height and gravity set below differ.
                                        val wmlp = WindowManager.LayoutParams()

                                        // The transparent background leaves only the image_dialog
                                        // layout visible around the picture.
                                        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                        wmlp.copyFrom(alertDialog.window!!.getAttributes());
                                        wmlp.width = MATCH_PARENT;
                                        wmlp.height = MATCH_PARENT;
                                        wmlp.gravity = Gravity.CENTER;
                                        val full_img=dialogLayout.findViewById(R.id.full_img) as ImageView
                                        val img_close=dialogLayout.findViewById(R.id.img_close) as ImageView

                                        // This uses the URL captured in this snapshot, not any
                                        // value that arrived later.
                                        Glide.with(adaptor.view!!.context).load(dataSnapshot.child("post_image").getValue(String::class.java)).into(full_img)

                                        img_close.setOnClickListener(CloseDialogListener(alertDialog))

                                        alertDialog.show()
                                        // This is applied after show(), so the full-screen size
                                        // and centre gravity are written to the shown window.
                                        alertDialog.window!!.setAttributes(wmlp)
                                    }
                                })
                            }else{
                                holder.img_play.visibility=View.VISIBLE
                                Glide.with(adaptor.view!!.context).load(dataSnapshot.child("post_image").getValue(String::class.java)).placeholder(R.drawable.ic_post_bg).into(holder.img_post)
                            }
                        }


                        // This listener stays attached and fires on every change of the author
                        // node. Each onDataChange adds one more. A missing parent_id becomes the
                        // key "null" through toString().
                        adaptor.fragment.myRef.child(dataSnapshot.child("parent_id").getValue(String::class.java).toString()).addValueEventListener(ParentUserListener(this, dataSnapshot))


                        // This requires a signed-in user and throws otherwise. The author gets
                        // OwnPostMenuListener; everyone else gets report and block.
                        if(adaptor.fragment.auth.currentUser!!.uid.equals(dataSnapshot.child("parent_id").getValue(String::class.java).toString())){
                            holder.img_menu.setOnClickListener(OwnPostMenuListener(this))

                        }else{
                            holder.img_menu.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view: View) {


                                    var popup = androidx.appcompat.widget.PopupMenu(adaptor.mContext, holder.img_menu)
                                    popup.inflate(R.menu.options_menu_post)
                                    popup.setGravity(Gravity.END)

                                    // One object implements both PopupMenu listener interfaces, so
                                    // it fits either menu class.
                                    popup.setOnMenuItemClickListener(object: androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener,
                                        android.widget.PopupMenu.OnMenuItemClickListener {
                                        override fun onMenuItemClick(item: MenuItem): Boolean {

                                            when (item.getItemId()) {
                                                R.id.menu1 -> {

                                                    val builder = AlertDialog.Builder(adaptor.fragment.requireContext())
                                                    val inflater=adaptor.fragment.getLayoutInflater()
                                                    val dialogLayout = inflater.inflate(R.layout.report_post_dialog,  null);

                                                    builder.setView(dialogLayout)

                                                    val alertDialog = builder.create()

                                                    val btn_add_child=dialogLayout.findViewById(R.id.btn_add_child) as Button
                                                    val btn_cancel=dialogLayout.findViewById(R.id.btn_cancel) as Button
                                                    btn_add_child.setOnClickListener(object : View.OnClickListener {
                                                        override fun onClick(p0: View?) {
                                                            // The dialog closes before the write is sent; the
                                                            // result of setValue is not observed.
                                                            alertDialog.dismiss()

                                                            // push() creates a new unique key, stored both as
                                                            // the node key and as "id".
                                                            val myNotificationRef = adaptor.fragment.myRefReport.push()
                                                            val user = LinkedHashMap<String, Any?>()
                                                            user["id"] = myNotificationRef.key
                                                            // The "" + prefix turns a null key_id into text
                                                            // instead of failing.
                                                            user["post_id"] ="" + feedItem.key_id
                                                            user["post_user_id"] = dataSnapshot!!.child("parent_id").getValue(String::class.java).toString()
                                                            user["reported_by"] = adaptor.fragment.auth.currentUser!!.uid.toString()
                                                            // The two clock reads are separate calls, so
                                                            // created_at and updated_at may differ by a
                                                            // millisecond.
                                                            user["created_at"] = System.currentTimeMillis()
                                                            user["updated_at"] = System.currentTimeMillis()
                                                            myNotificationRef.setValue(user)

                                                        }
                                                    })


                                                    btn_cancel.setOnClickListener(CancelReportListener(alertDialog))

                                                    alertDialog.show()
                                                }
                                                R.id.menu2 ->{


                                                    val builder = AlertDialog.Builder(adaptor.fragment.requireContext())


                                                    val inflater=adaptor.fragment.getLayoutInflater()
                                                    val dialogLayout = inflater.inflate(R.layout.block_dialog,  null);

                                                    builder.setView(dialogLayout)

                                                    val alertDialog = builder.create()

                                                    val txt_cont=dialogLayout.findViewById(R.id.txt_cont) as TextView

                                                    // The name is taken from what the holder currently
                                                    // displays, not from the snapshot.
                                                    txt_cont.setText("Are you sure you want to block "+holder.txt_name.text+
                                                            " ,"+holder.txt_name.text+
                                                            " will no longer be able to, see your profile or posts," +
                                                                    " add you as friend, chat with you, If your're friends then it will also unfriend him/her.")
                                                    val btn_add_child=dialogLayout.findViewById(R.id.btn_add_child) as Button
                                                    val btn_cancel=dialogLayout.findViewById(R.id.btn_cancel) as Button
                                                    btn_add_child.setOnClickListener(object : View.OnClickListener {
                                                        override fun onClick(p0: View?) {
                                                            alertDialog.dismiss()
                                                            // These are three independent writes, not one atomic
                                                            // update. The block flag is set to "1" under the
                                                            // current user, and the friendship is set to "0" on
                                                            // both sides.
                                                            adaptor.fragment.myRef
                                                                .child("" + adaptor.fragment.auth.currentUser!!.uid)
                                                                .child("myBlockMetaData").
                                                                child(""+dataSnapshot!!.child("parent_id").getValue(String::class.java)).setValue("1")


                                                            adaptor.fragment.myRef
                                                                .child("" + dataSnapshot!!.child("parent_id").getValue(String::class.java))
                                                                .child("myFriendsMetaData").
                                                                child(""+adaptor.fragment.auth.currentUser!!.uid).setValue("0")

                                                            adaptor.fragment.myRef
                                                                .child("" + adaptor.fragment.auth.currentUser!!.uid)
                                                                .child("myFriendsMetaData")
                                                                .child(""+dataSnapshot!!.child("parent_id").getValue(String::class.java))
                                                                .setValue("0")

                                                        }
                                                    })

                                                    btn_cancel.setOnClickListener(CancelBlockListener(alertDialog))

                                                    alertDialog.show()




                                                }
                                            }
                                            // Returning false reports the item click as not
                                            // consumed.
                                            return false
                                        }
                                    })

                                    popup.show()//showing popup menu

                                }
                            })
                            }

                    }
    }

    /**
     * Read failures are only logged; the holder keeps its previous content.
     */
    override fun onCancelled(databaseError: DatabaseError) {
        Log.e("Error", "Failed to read user", databaseError.toException())
    }

}
