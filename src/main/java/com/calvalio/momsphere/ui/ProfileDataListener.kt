/*
 * Binds one suggestion row from a user record: name, location, profile picture and interest chips.
 * Each field is applied only when present, so missing fields keep what the recycled holder already
 * shows. Interests arrive as a single string and are turned into TextView chips in flexLayout. The
 * fragment's mylist serves as a shared scratch list that each call clears and refills.
 */
package com.calvalio.momsphere.ui

import android.util.Log
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso
import com.calvalio.momsphere.R

class ProfileDataListener(
    private val adaptor: SuggestionsFragment.FriendsListAdaptor,
    private val customViewHolder: SuggestionsFragment.FriendsListAdaptor.CustomViewHolder
) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.exists()) {
            if (dataSnapshot.child("username").getValue(String::class.java) != null) {
                customViewHolder.txt_name.text = dataSnapshot.child("username").getValue(
                    String::class.java
                )
            }
            // A missing lives_in leaves the old text, and an empty one shows "-".
            if (dataSnapshot.child("lives_in").getValue(String::class.java) != null) {
                if (dataSnapshot.child("lives_in")
                        .getValue(String::class.java)!!.length == 0
                ) {
                    customViewHolder.txt_location.text = "-"
                } else {
                    customViewHolder.txt_location.text = dataSnapshot.child("lives_in").getValue(
                        String::class.java
                    )
                }
            }
            // A missing or empty profile_pic skips the load and keeps the current image.
            if (dataSnapshot.child("profile_pic").getValue(String::class.java) != null) {
                if (dataSnapshot.child("profile_pic").getValue(String::class.java)
                        .toString().length != 0
                ) {
                    val url =
                        dataSnapshot.child("profile_pic").getValue(String::class.java)
                            .toString()
                    // Picasso scales the image to 142 by 142 pixels and shows the avatar drawable
                    // while it loads.
                    Picasso.get()
                        .load(url)
                        .resize(142, 142)
                        .placeholder(R.drawable.avatar)
                        .into(customViewHolder.profile_image)
                }
            }
            // When interests are missing, empty or the literal "[]", flexLayout is left untouched.
            if (dataSnapshot.child("interests").getValue(String::class.java) != null) {
                if (dataSnapshot.child("interests").getValue(String::class.java)
                        .toString().length != 0 && dataSnapshot.child("interests")
                        .getValue(String::class.java) != "[]"
                ) {
                    customViewHolder.flexLayout.removeAllViews()
                    // Because mylist belongs to the fragment, after this call it holds only this
                    // row's interests.
                    adaptor.fragment.mylist.clear()
                    // Example: ["Yoga", "Cooking"] becomes Yoga, Cooking once brackets and quotes
                    // are stripped, then splits into "Yoga" and " Cooking", which trim to two
                    // entries. A comma inside an interest splits it into two chips.
                    val interestStr = dataSnapshot.child("interests").getValue(
                        String::class.java
                    )!!
                        .replace("[", "").replace("]", "").replace("\"", "")
                    val split = interestStr.split(",")
                    val interestsList =
                        ArrayList<String>()
                    for (e in split) {
                        interestsList.add(e.trim())
                    }
                    for (interest in interestsList) {
                        adaptor.fragment.mylist.add(interest)
                    }
                    if (adaptor.fragment.mylist != null) {
                        for (category in adaptor.fragment.mylist) {
                            if (category != null) {
                                // The throwaway LinearLayout only supplies layout params, since
                                // attachToRoot is false. The cast needs cat_list_item's root to be
                                // a TextView.
                                val txt_cat = LayoutInflater.from(adaptor.view!!.context)
                                    .inflate(
                                        R.layout.cat_list_item,
                                        LinearLayout(adaptor.view!!.context),
                                        false
                                    ) as TextView
                                txt_cat.text = category.toString()
                                customViewHolder.flexLayout.addView(txt_cat)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }
}
