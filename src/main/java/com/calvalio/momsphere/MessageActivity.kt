/*
 * Shows a one-to-one chat between the signed-in Firebase user and the user whose uid arrives in
 * the "id" intent extra, built on Firebase Realtime Database. onCreate attaches listeners that
 * fill the toolbar with the friend's name, picture and online, typing or last-seen status, read
 * the user's own name, and rebuild the message list whenever this user's index of message keys for
 * the chat changes. The inner adapter listens to each message record by key, draws it as an
 * outgoing or incoming bubble, decides whether a date header is shown, and marks messages
 * addressed to this user as read. Sending writes the message record, both users' chat metadata and
 * both message indexes, then posts a push notification with Volley; onDestroy releases every
 * listener and stops the request queue.
 */
package com.calvalio.momsphere

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

class MessageActivity : AppCompatActivity() {

    lateinit var recyclerview: RecyclerView
    /**
     * Replaced by a fresh ArrayList on every snapshot of the message index; stays null until the
     * first snapshot arrives.
     */
    private var feedsList: MutableList<ListMsgId>? = null
    /**
     * Recreated on every index snapshot and set on the RecyclerView, so each change in the message
     * list rebinds all rows.
     */
    var listMsgIdAdaptor: ListMsgIdAdaptor? = null

    private lateinit var auth: FirebaseAuth
    val database = Firebase.database
    /**
     * Profile nodes keyed by uid, read for username, device_token, profile_pic and OnlineStatus,
     * and written when blocking.
     */
    val myRef = database.getReference("user-iOS")
    /**
     * Message records keyed by push key, each holding fromId, messageUID, seen, status, text,
     * timestamp (seconds) and told (the recipient's uid).
     */
    val myRefMsg = database.getReference("user-iOS-messages")
    /**
     * Per-user chat tree laid out as {owner uid}/{other uid}, holding metaData, userMessages
     * (message key to "1") and typingIndicator.
     */
    val myRefUserMsg = Firebase.database.reference.child("user-iOS-user-messages")
    val myRefUserReport = database.getReference("user-report-user-iOS")
    /**
     * Counts messages sent from this activity instance and is written as the friend's badge; it
     * starts at 0 for each new screen, so the third send during one visit writes badge 3.
     */
    var _counter: Int = 0
    var _stringVal: String? = null
    var friendId: String? = null
    /**
     * The friend's push token, taken from their profile snapshot and used as the notification
     * target; null until that snapshot arrives.
     */
    var device_token: String? = null
    /**
     * This user's username, read from their own profile and placed in the push notification title.
     */
    var myName: String? = null

    private val FCM_API = "https://fcm.googleapis.com/fcm/send"
    /**
     * Authorization header value attached to every push request in sendNotification.
     */
    val serverKey: String = "key=" + "YOUR_FCM_SERVER_KEY"
    val contentType = "application/json"
    // One queue for this screen's push requests, stopped in onDestroy
    private val requestQueue = lazy { Volley.newRequestQueue(this) }
    // The screen's lasting listeners, each removed in onDestroy
    private val friendLive = LiveListener()
    private val meLive = LiveListener()
    private val messagesLive = LiveListener()
    private val statusLive = LiveListener()
    private val typingLive = LiveListener()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the soft keyboard closed when the chat opens, even though the message field is on
        // screen.
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(R.layout.activity_message)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // setSupportActionBar just above installs the toolbar, so supportActionBar is non-null
        // here.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_back_blue);
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        auth = Firebase.auth
        // Every database path below is built from friendId.toString(); if the extra is missing,
        // Kotlin turns the null into the text "null", and that becomes the child name.
        friendId = intent.getStringExtra("id")
        recyclerview = findViewById(R.id.recyclerview)
        val manager = LinearLayoutManager(this)
        // stackFromEnd fills the list from the bottom, so the newest message, which is last in the
        // index, stays in view.
        manager.stackFromEnd = true
        recyclerview.layoutManager = manager

        // Friend profile listener: each change refreshes the push token, name and picture.
        // device_token and username are read with !!, so both must be present in the profile.
        friendLive.attach(myRef.child(friendId.toString()), object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    device_token = dataSnapshot.child("device_token").getValue(String::class.java)!!
                    findViewById<TextView>(R.id.txt_name).text = dataSnapshot.child("username").getValue(String::class.java)!!
                    val imgUrl: String? = dataSnapshot.child("profile_pic").getValue(String::class.java)
                    // A missing or empty picture URL skips loading and leaves the layout's own
                    // image in place.
                    if (imgUrl != null && imgUrl != "") {
                        // Loads the image at 142 by 142 pixels, showing the avatar drawable until
                        // it arrives.
                        Picasso.get().load(imgUrl)
                                .resize(142, 142)
                                .placeholder(R.drawable.avatar)
                                .into(findViewById<CircleImageView>(R.id.profile_image))
                    }


                }


            }
            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.e("Error", "Failed to read user", error.toException())
            }
        })

        // Reads the signed-in user's own profile only for the username used in push titles;
        // currentUser must be non-null when this screen opens.
        meLive.attach(myRef.child(auth.currentUser!!.uid.toString()), object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    myName = dataSnapshot.child("username").getValue(String::class.java)!!
                }
            }
            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.e("Error", "Failed to read user", error.toException())
            }
        })
        // Tapping the header opens the friend's profile, passing the uid and the name currently
        // shown in the toolbar.
        findViewById<LinearLayout>(R.id.line_click).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@MessageActivity, MyFriendProfileActivity::class.java)
                intent.putExtra("id", friendId.toString())
                intent.putExtra("name",findViewById<TextView>(R.id.txt_name).text)
                startActivity(intent)
            }
        })
        findViewById<EditText>(R.id.edt_msg).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Mark typing on the first character, clear it when the field is emptied
                if (s.toString().trim { it <= ' ' }.length == 1) {
                    // The flag goes under the friend's tree as friend/me/typingIndicator/{my uid},
                    // which is the same path the friend's statusLive branch reads as its
                    // own/me/typingIndicator/{friend id}.
                    val map = HashMap<String, Any>()
                    map[auth.currentUser!!.uid.toString()] = "true"
                    myRefUserMsg.child(friendId.toString()).child(auth.currentUser!!.uid.toString()).child("typingIndicator").setValue(map);
                } else if (s.toString().trim { it <= ' ' }.length == 0) {
                    // Whitespace-only text counts as empty, so clearing the field, including after
                    // a send, removes the flag.
                    myRefUserMsg.child(friendId.toString()).child(auth.currentUser!!.uid.toString()).child("typingIndicator").removeValue();
                }
            }
        })
        // Opening the chat resets this user's unread badge for it to 0; updateChildren changes
        // only badge and keeps the other metaData fields.
        val map = HashMap<String, Any>()
        map["badge"] = 0
        myRefUserMsg.child(auth.currentUser!!.uid.toString()).child(friendId.toString()).child("metaData").updateChildren(map);

        // Each snapshot rebuilds the whole list from the child keys in snapshot order, and push
        // keys sort by creation time, so the list runs oldest to newest. An empty or missing index
        // gives an empty list.
        messagesLive.attach(myRefUserMsg.child(auth.currentUser!!.uid.toString()).child(friendId.toString()).child("userMessages"), object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                feedsList = ArrayList<ListMsgId>()
                for (key in dataSnapshot.children) {
                    val key_id = key.key
                    val msgId = ListMsgId()
                    msgId.key_id = key_id
                    (feedsList as ArrayList<ListMsgId>).add(msgId)
                }
                listMsgIdAdaptor = ListMsgIdAdaptor(this@MessageActivity, feedsList as ArrayList<ListMsgId>);
                recyclerview.adapter = listMsgIdAdaptor
            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.e("Error", "Failed to read user", error.toException())
            }
        })

        // A second listener on the friend's profile node. OnlineStatus is either "Online" or a
        // last-seen time in seconds, and every change attaches typingLive again with the listener
        // for the matching branch.
        statusLive.attach(myRef.child(friendId.toString()), object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val onlineStatus = dataSnapshot.child("OnlineStatus").getValue(String::class.java)
                if (onlineStatus != null) {
                    // Online branch: shows "Typing..." while the friend's flag is "true" and
                    // "Online" once the flag node is gone; a flag node holding any other value
                    // leaves the text unchanged.
                    if (onlineStatus == "Online") {
                        typingLive.attach(myRefUserMsg.child(auth.currentUser!!.uid.toString()).child(friendId.toString()).child("typingIndicator"), object : ValueEventListener {
                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    val isTyping: String? = dataSnapshot.child(friendId.toString()).getValue(String::class.java)
                                    if (isTyping == "true") {
                                        findViewById<TextView>(R.id.txt_status).text = "Typing..."
                                    }
                                } else {
                                    findViewById<TextView>(R.id.txt_status).text = onlineStatus
                                }
                            }

                            override fun onCancelled(databaseError: DatabaseError) {}
                        })
                    } else {
                        // Offline branch: same typing check, but when the flag is removed it shows
                        // the formatted last-seen time instead of the raw status.
                        typingLive.attach(myRefUserMsg.child(auth.currentUser!!.uid.toString()).child(friendId.toString()).child("typingIndicator"), object : ValueEventListener {
                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    val isTyping: String? = dataSnapshot.child(friendId.toString()).getValue(String::class.java)
                                    if (isTyping == "true") {
                                        findViewById<TextView>(R.id.txt_status).text = "Typing..."
                                    }
                                } else {
                                    // Repeats the last-seen formatting below, so the status line
                                    // returns to last-seen once typing stops.
                                    val date = onlineStatus.toLong() * 1000L
                                    val fromCal = Calendar.getInstance()
                                    fromCal.timeInMillis = date
                                    // current time
                                    val toCal = Calendar.getInstance()
                                    val dayBefore = Calendar.getInstance()
                                    // Calendar.add rolls across the year boundary, so on day 1
                                    // dayBefore lands on the last day of the previous year and
                                    // "Yesterday" still matches.
                                    dayBefore.add(Calendar.DAY_OF_YEAR, -1)
                                    if (toCal[Calendar.YEAR] == fromCal[Calendar.YEAR] && toCal[Calendar.DAY_OF_YEAR] == fromCal[Calendar.DAY_OF_YEAR]) {
                                        findViewById<TextView>(R.id.txt_status).text = "Today" + " " + DateFormat.format("h:mm aa", fromCal)
                                    } else if (dayBefore[Calendar.YEAR] == fromCal[Calendar.YEAR] && dayBefore[Calendar.DAY_OF_YEAR] == fromCal[Calendar.DAY_OF_YEAR]) {
                                        findViewById<TextView>(R.id.txt_status).text = "Yesterday" + " " + DateFormat.format("h:mm aa", fromCal)
                                    } else if (toCal[Calendar.YEAR] == fromCal[Calendar.YEAR]) {
                                        findViewById<TextView>(R.id.txt_status).text = DateFormat.format("EEEE, MMMM d, h:mm aa", fromCal)
                                    } else {
                                        findViewById<TextView>(R.id.txt_status).text = DateFormat.format("MMMM dd yyyy, h:mm aa", fromCal).toString()
                                    }
                                }
                            }

                            override fun onCancelled(databaseError: DatabaseError) {}
                        })
                        // Last-seen status is a timestamp in seconds
                        val date = onlineStatus!!.toLong() * 1000L
                        val fromCal = Calendar.getInstance()
                        fromCal.timeInMillis = date
                        // current time
                        val toCal = Calendar.getInstance()
                        val dayBefore = Calendar.getInstance()
                        dayBefore.add(Calendar.DAY_OF_YEAR, -1)
                        // Comparing year and day-of-year picks the label: if today is day 45 and
                        // the status falls on day 44 of the same year, the text reads "Yesterday"
                        // plus the time, such as "3:05 PM".
                        if (toCal[Calendar.YEAR] == fromCal[Calendar.YEAR] && toCal[Calendar.DAY_OF_YEAR] == fromCal[Calendar.DAY_OF_YEAR]) {
                            findViewById<TextView>(R.id.txt_status).text = "Today" + " " + DateFormat.format("h:mm aa", fromCal)
                        } else if (dayBefore[Calendar.YEAR] == fromCal[Calendar.YEAR] && dayBefore[Calendar.DAY_OF_YEAR] == fromCal[Calendar.DAY_OF_YEAR]) {
                            findViewById<TextView>(R.id.txt_status).text = "Yesterday" + " " + DateFormat.format("h:mm aa", fromCal)
                        } else if (toCal[Calendar.YEAR] == fromCal[Calendar.YEAR]) {
                            // Earlier in the current year shows weekday, month, day and time; any
                            // other year adds the year and drops the weekday.
                            findViewById<TextView>(R.id.txt_status).text = DateFormat.format("EEEE, MMMM d, h:mm aa", fromCal)
                        } else {
                            findViewById<TextView>(R.id.txt_status).text = DateFormat.format("MMMM dd yyyy, h:mm aa", fromCal).toString()
                        }
                    }
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })

        findViewById<ImageView>(R.id.img_send).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val text = findViewById<EditText>(R.id.edt_msg)
                val value = text.getText().toString()
                // Seconds, not milliseconds, matching every reader that multiplies timestamps by
                // 1000.
                val timestamp = System.currentTimeMillis() / 1000

                // Whitespace-only input is not sent, but a message that passes is stored
                // untrimmed, with its spaces kept.
                if (value.trim { it <= ' ' }.length > 0) {

                    // Clearing the field runs afterTextChanged with empty text, which removes the
                    // typing flag for this chat.
                    findViewById<EditText>(R.id.edt_msg).setText("")
                    _counter++;
                    _stringVal = _counter.toString() ;
                    // push() creates the key on the client, so the key is known before any write
                    // and reused as messageUID and as the index entry in both users' trees.
                    val newRef = myRefMsg.push()
                    val map = HashMap<String, Any?>()
                    map["fromId"] = auth.currentUser!!.uid.toString()
                    map["messageUID"] = newRef.key
                    map["seen"] = false
                    map["status"] = "Delivered"
                    map["text"] = value
                    map["timestamp"] = timestamp
                    // "told" is the recipient's uid; the adapter's seenLive compares it with the
                    // reader's uid to mark the message read.
                    map["told"] = friendId
                    newRef.setValue(map);

                    // The sender's own metaData for this chat: badge 0 and chatID pointing at the
                    // friend. setValue replaces the whole metaData node.
                    val objectToAdd = UserMessages()
                    objectToAdd.badge = 0;
                    objectToAdd.chatID = friendId
                    objectToAdd.groupChat = "false"
                    objectToAdd.lastMessageID = newRef.key

                    myRefUserMsg.child(auth.currentUser!!.uid.toString()).child(friendId.toString()).child("metaData").setValue(objectToAdd)

                    // The friend's metaData mirrors it, with chatID set to this user and the badge
                    // set from _counter.
                    val objectToAddNew = UserMessages()
                    objectToAddNew.badge = _counter;
                    objectToAddNew.chatID = auth.currentUser!!.uid.toString()
                    objectToAddNew.groupChat = "false"
                    objectToAddNew.lastMessageID = newRef.key

                    myRefUserMsg.child(friendId.toString()).child(auth.currentUser!!.uid.toString()).child("metaData").setValue(objectToAddNew)


                    // Both indexes get the key. The write to this user's index fires messagesLive,
                    // which rebuilds the list with the new message.
                    myRefUserMsg.child(friendId.toString()).child(auth.currentUser!!.uid.toString()).child("userMessages").child(newRef.key!!.toString()).setValue("1")
                    myRefUserMsg.child(auth.currentUser!!.uid.toString()).child(friendId.toString()).child("userMessages").child(newRef.key!!.toString()).setValue("1")

                    // The payload targets device_token and carries the title and text under
                    // "data"; sound is set to "default".
                    val notification = JSONObject()
                    val notificationBody = JSONObject()

                    try {
                        notificationBody.put("title", "You have new message from " +myName)
                        notificationBody.put("message", value)
                        notification.put("to", device_token)
                        notification.put("sound", "default")
                        notification.put("data", notificationBody)
                        Log.e("TAG", "try")
                    } catch (e: JSONException) {
                        Log.e("TAG", "onCreate: " + e.message)
                    }
                    // The request is sent even if building the JSON failed, carrying whatever
                    // fields were put before the exception.
                    sendNotification(notification)
                }
            }
        })
    }
    /**
     * JsonObjectRequest with a non-null body and no method given sends a POST to the FCM endpoint.
     * The response is only logged, and a failure shows a toast.
     */
    private fun sendNotification(notification: JSONObject) {
        Log.e("TAG", "sendNotification")
        val jsonObjectRequest = object : JsonObjectRequest(FCM_API, notification,
                Response.Listener<JSONObject> { response ->
                    Log.i("TAG", "onResponse: $response")
                },
                Response.ErrorListener {
                    Toast.makeText(this@MessageActivity, "Request error", Toast.LENGTH_LONG).show()
                    Log.i("TAG", "onErrorResponse: Didn't work")
                }) {

            // Volley reads these headers when it sends the request, so every push carries the
            // Authorization key and a JSON content type.
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["Authorization"] = serverKey
                params["Content-Type"] = contentType
                return params
            }
        }
        // The lazy queue is created on the first send only; onDestroy checks isInitialized so that
        // no queue is built just to be stopped.
        requestQueue.value.add(jsonObjectRequest)
    }

    /**
     * Releases every listener attached in onCreate, including the last one attached to typingLive,
     * before the activity goes away.
     */
    override fun onDestroy() {
        friendLive.release()
        meLive.release()
        messagesLive.release()
        statusLive.release()
        typingLive.release()
        // Recycles the rows, which removes their listeners
        recyclerview.adapter = null
        if (requestQueue.isInitialized()) requestQueue.value.stop()
        super.onDestroy()
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.message_menu, menu)
        return true
    }
    /**
     * Handles the block and report dialogs; every item, handled or not, falls through to the
     * superclass and returns its result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_block) {
            // Block confirmation: the dialog's confirm button has the id btn_add_child in the
            // layout.
            val mBuilder = AlertDialog.Builder(this@MessageActivity)
            val mView = layoutInflater.inflate(R.layout.block_dialog, null)
            mBuilder.setView(mView)
            val mAlertDialog = mBuilder.create()
            val delete = mView.findViewById<Button>(R.id.btn_add_child)
            val cancel = mView.findViewById<Button>(R.id.btn_cancel)
            val txt = mView.findViewById<TextView>(R.id.txt_cont)
            txt.text = "Are you sure you want to block " + findViewById<TextView>(R.id.txt_name).text + " ," + findViewById<TextView>(R.id.txt_name).text+" will no longer be able to, see your profile or posts, add you as friend, chat with you, If your're friends then it will also unfriend him/her."
            delete.setOnClickListener(View.OnClickListener {
                // Blocking writes "1" under this user's myBlockMetaData and sets the friend entry
                // to "0" in both users' myFriendsMetaData, then closes the chat.
                myRef.child(auth.currentUser!!.uid.toString()).child("myBlockMetaData").child(friendId.toString()).setValue("1")
                myRef.child(friendId.toString()).child("myFriendsMetaData").child(auth.currentUser!!.uid.toString()).setValue("0")
                myRef.child(auth.currentUser!!.uid.toString()).child("myFriendsMetaData").child(friendId.toString()).setValue("0")
                mAlertDialog.dismiss()
                finish()
            })
            cancel.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    mAlertDialog.dismiss()
                }
            })
            mAlertDialog.show()
        } else if (id == R.id.action_report) {
            // Report confirmation: the typed reason comes from the dialog's own edt_msg, not the
            // chat's message field.
            val mBuilder = AlertDialog.Builder(this@MessageActivity)
            val mView = layoutInflater.inflate(R.layout.report_user_dialog, null)
            mBuilder.setView(mView)
            val mAlertDialog = mBuilder.create()
            val delete = mView.findViewById<Button>(R.id.btn_add_child)
            val cancel = mView.findViewById<Button>(R.id.btn_cancel)
            val txt = mView.findViewById<TextView>(R.id.txt_cont)
            val edtMsg = mView.findViewById<EditText>(R.id.edt_msg)
            txt.text = "Are you sure you want to report " + findViewById<TextView>(R.id.txt_name).text + " ?"
            delete.setOnClickListener(View.OnClickListener {
                mAlertDialog.dismiss()
                // The pushed key is stored inside the record as id; user_id and reported_by both
                // hold the reporter's uid, and post_user_id holds the reported friend.
                val newRef = myRefUserReport.push()
                val report: MutableMap<String, Any?> = LinkedHashMap()
                report["id"] = newRef.key
                report["user_id"] = auth.currentUser!!.uid.toString()
                report["post_user_id"] = friendId.toString()
                report["reason"] = edtMsg.text.toString()
                report["reported_by"] = auth.currentUser!!.uid.toString()
                report["created_at"] = System.currentTimeMillis() / 1000
                report["updated_at"] = System.currentTimeMillis() / 1000

                newRef.setValue(report)

                // The toast appears as soon as setValue is called, without waiting for the write
                // to finish.
                Toast.makeText(applicationContext, "Thank you we've received your report and we will act accordingly after reviewing", Toast.LENGTH_LONG).show()

            })
            cancel.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    mAlertDialog.dismiss()
                }
            })
            mAlertDialog.show()
        }

        return super.onOptionsItemSelected(item)
    }
    /**
     * An inner class, so it can use the activity's auth, myRefMsg and resources. Rows hold only
     * message keys and load each record through their own listeners.
     */
    inner class ListMsgIdAdaptor(context: Context, feedItemList: List<ListMsgId>) : RecyclerView.Adapter<ListMsgIdAdaptor.CustomViewHolder>() {
        private val mContext: Context?
        private var feedItemList: List<ListMsgId>? = null

        /**
         * The inflated view is also kept in the view field, which always ends up holding the most
         * recently created row.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomViewHolder {
            view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.message_item_view, null)
            return CustomViewHolder(view!!)
        }

        var view: View? = null

        override fun onBindViewHolder(customViewHolder: CustomViewHolder, position: Int) {
            val feedItem = feedItemList!![position]
            // Listens to this row's message record. All six fields are read with !!, so a record
            // missing any of them throws instead of rendering.
            customViewHolder.live.attach(myRefMsg.child(feedItem.key_id.toString()), object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    var date: Long = 0
                    val fromId: String = dataSnapshot.child("fromId").getValue(String::class.java)!!
                    val messageUID: String = dataSnapshot.child("messageUID").getValue(String::class.java)!!
                    val isSeen: Boolean = dataSnapshot.child("seen").getValue(Boolean::class.java)!!
                    val status: String = dataSnapshot.child("status").getValue(String::class.java)!!
                    val text: String = dataSnapshot.child("text").getValue(String::class.java)!!
                    val timestamp: Long = dataSnapshot.child("timestamp").getValue(Long::class.java)!!

                    // Messages sent by this user fill the right-hand views and hide the friend's,
                    // and the reverse for incoming ones, so a recycled row never shows both.
                    if (fromId.toString().equals(auth.currentUser!!.uid.toString())) {
                        customViewHolder.textContentUser.setVisibility(View.VISIBLE);
                        customViewHolder.line_user.setVisibility(View.VISIBLE);
                        customViewHolder.textContentFriend.setVisibility(View.GONE);
                        customViewHolder.line_friend.setVisibility(View.GONE);

                        //Add html and breakline support
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            // Text is parsed as HTML, so markup typed in a message is rendered.
                            // Fourteen non-breaking spaces are appended here and twelve on the
                            // friend's side. FROM_HTML_MODE_LEGACY is used from Android N on.
                            customViewHolder.textContentUser.setText(Html.fromHtml(text.toString() + " &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;"))
                        } else {
                            customViewHolder.textContentUser.setText(Html.fromHtml(text.toString() + " &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;", Html.FROM_HTML_MODE_LEGACY));
                        }

                        // Stored seconds become milliseconds; for example, 1000 seconds becomes
                        // 1,000,000 ms.
                        date = timestamp.toLong() * 1000L
                        var fromCal: Calendar? = Calendar.getInstance()
                        fromCal!!.timeInMillis = date

                        customViewHolder.textContentUserDate.setText(DateFormat.format("h:mm aa", fromCal));

                        // Status maps to an icon: "Read" shows ic_double_tick, "Delivered" shows
                        // ic_read, and any other value hides the icon.
                        if (status.equals("Read")) {
                            customViewHolder.img_status.setImageDrawable(resources.getDrawable(R.drawable.ic_double_tick))
                        } else if (status.equals("Delivered")) {
                            customViewHolder.img_status.setImageDrawable(resources.getDrawable(R.drawable.ic_read))
                        } else {
                            customViewHolder.img_status.visibility = View.GONE
                        }
                    } else {
                        customViewHolder.textContentUser.setVisibility(View.GONE);
                        customViewHolder.line_user.setVisibility(View.GONE);
                        customViewHolder.textContentFriend.setVisibility(View.VISIBLE);
                        customViewHolder.line_friend.setVisibility(View.VISIBLE);

                        //Add html and breakline support
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            customViewHolder.textContentFriend.setText(Html.fromHtml(text.toString() + " &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;"))
                        } else {
                            customViewHolder.textContentFriend.setText(Html.fromHtml(text.toString() + " &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;", Html.FROM_HTML_MODE_LEGACY));
                        }

                        date = timestamp.toLong() * 1000L
                        var fromCal: Calendar? = Calendar.getInstance()
                        fromCal!!.timeInMillis = date

                        customViewHolder.textContentFriendDate.setText(DateFormat.format("h:mm aa", fromCal));
                    }

                    // The date header shows when this message's day differs from the previous message's (the
                    // first row listens to its own message and always shows it)
                    val previousKey = feedItemList!![maxOf(position - 1, 0)].key_id
                    // Listens to the previous message's record; for row 0, maxOf clamps the index
                    // to 0, so the row listens to its own record.
                    customViewHolder.dateLive.attach(myRefMsg.child(previousKey.toString()), object : ValueEventListener {
                        override fun onDataChange(previous: DataSnapshot) {
                            var lastTimeStamp: Long = 0
                            // Only rows after the first read the previous timestamp; row 0 keeps
                            // 0, which selects the branch that shows the header.
                            if (position > 0) {
                                lastTimeStamp = previous.child("timestamp").getValue(Long::class.java)!!
                            }
                            // Header text follows the pattern "EEE, MMM d, yyyy" in the device's
                            // default locale.
                            val df = SimpleDateFormat("EEE, MMM d, yyyy")
                            val date1 = Date(timestamp.toLong() * 1000L)

                            if (lastTimeStamp==0.toLong())
                            {
                                customViewHolder.date_try.setVisibility(View.VISIBLE);
                                customViewHolder.date_try.setText(df.format(date1));
                                Log.i("Date", df.format(date1));
                            }
                            else {
                                val startTime: Calendar = Calendar.getInstance()
                                val endTime = Calendar.getInstance()

                                startTime.timeInMillis = timestamp * 1000L
                                endTime.timeInMillis = lastTimeStamp * 1000L

                                val sYear = startTime.get(Calendar.YEAR)
                                val sDay = startTime.get(Calendar.DAY_OF_YEAR)
                                val eYear = endTime.get(Calendar.YEAR)
                                val eDay = endTime.get(Calendar.DAY_OF_YEAR)

                                // Same calendar day as the previous message hides the header. A
                                // message on day 45 after one on day 44 shows it, and so does the
                                // same day-of-year in different years.
                                if (sYear == eYear && sDay == eDay) {
                                    customViewHolder.date_try.setVisibility(View.GONE);
                                    customViewHolder.date_try.setText("");
                                } else {
                                    customViewHolder.date_try.setVisibility(View.VISIBLE);
                                    customViewHolder.date_try.setText(df.format(date1));
                                    Log.i("Date1", df.format(date1));
                                }
                            }
                        }
                        override fun onCancelled(databaseError: DatabaseError) {}
                    })
                }
                override fun onCancelled(databaseError: DatabaseError) {}
            })

            // A second listener on the same record. When the reader is the recipient, it sets seen
            // true and status "Read", and the sender's row then switches to the double tick
            // through its own live listener.
            customViewHolder.seenLive.attach(myRefMsg.child(feedItem.key_id.toString()), object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // A missing told field becomes the text "null", which never matches a uid, so
                    // nothing is marked read.
                    val told: String = dataSnapshot.child("told").getValue(String::class.java).toString()
                    if (told.equals(auth.currentUser!!.uid.toString())) {
                        val map2 = HashMap<String, Any>()
                        map2["seen"] = true
                        map2["status"] = "Read"
                        myRefMsg.child(feedItem.key_id.toString()).updateChildren(map2);
                    }
                }
                override fun onCancelled(databaseError: DatabaseError) {}

            })
        }


        override fun getItemCount(): Int {
            // Zero while the list is null.
            return if (null != feedItemList) feedItemList!!.size else 0
        }

        /**
         * Detaches all three listeners of a reused row, so it stops updating from the message it
         * showed before.
         */
        override fun onViewRecycled(holder: CustomViewHolder) {
            holder.live.release()
            holder.seenLive.release()
            holder.dateLive.release()
        }

        /**
         * Replaces the list with a copy of the given items and redraws every row.
         */
        fun setFilter(countryModels: List<ListMsgId>) {
            feedItemList = ArrayList()
            (feedItemList as ArrayList<ListMsgId>).addAll(countryModels)
            notifyDataSetChanged()
        }

        /**
         * Caches the row's views and owns three listener holders: the message itself, its date
         * header, and its read marking.
         */
        inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var textContentUser: TextView
            var textContentUserDate: TextView
            var textContentFriend: TextView
            var textContentFriendDate: TextView
            var date_try: TextView
            var line_user: FrameLayout
            var line_friend: FrameLayout
            var line_date_try: LinearLayout
            var img_status: ImageView
            val live = LiveListener()
            val seenLive = LiveListener()
            val dateLive = LiveListener()

            init {
                this.textContentUser = itemView.findViewById(R.id.textContentUser) as TextView
                this.textContentUserDate = itemView.findViewById(R.id.textContentUserDate) as TextView
                this.textContentFriend = itemView.findViewById(R.id.textContentFriend) as TextView
                this.textContentFriendDate = itemView.findViewById(R.id.textContentFriendDate) as TextView
                this.date_try = itemView.findViewById(R.id.date_try) as TextView
                this.line_friend = itemView.findViewById(R.id.line_friend) as FrameLayout
                this.line_user = itemView.findViewById(R.id.line_user) as FrameLayout
                this.line_date_try = itemView.findViewById(R.id.line_date_try) as LinearLayout
                this.img_status = itemView.findViewById(R.id.img_status) as ImageView
            }
        }

        /**
         * Runs after the property initializers, so the constructor's list replaces the null
         * default.
         */
        init {
            this.feedItemList = feedItemList
            mContext = context
        }
    }
}
