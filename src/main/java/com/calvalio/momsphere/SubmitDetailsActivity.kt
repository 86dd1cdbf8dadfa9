/*
 * Collects a newly signed-in user's profile details before they may leave the screen. It shows the
 * sign-in picture, lets the user crop a new profile or child picture, and offers a birth date, a
 * city through Places autocomplete, a language and interests. onCreate reads the sign-in data from
 * Intent extras and wires the click and text listeners, most of them separate classes that receive
 * this activity. The child list listens on the user's childMetaData keys and builds a
 * ChildListAdaptor, whose rows each listen on their own record under user-children-iOS; onDestroy
 * and onViewRecycled release those listeners. Picked images come back through onActivityResult,
 * routed by img_sel, and a double back press signs out and opens LoginActivity.
 */
package com.calvalio.momsphere

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.login.LoginManager
import com.firebase.geofire.GeoFire
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.material.chip.ChipGroup
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.activity_submit_details.*

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern

class SubmitDetailsActivity : AppCompatActivity()
{
    /**
     * These Realtime Database references are shared by the activity, its adapter and the listener
     * classes it passes itself to; user-iOS holds the user's record with its childMetaData keys,
     * and user-children-iOS holds each child's record by key.
     */
    val database = Firebase.database
    val myRef = database.getReference("user-iOS")
    val myRefLocation = database.getReference("user-iOS-location")
    val myRefStore = database.getReference("profile")
    val myRefChild = database.getReference("user-children-iOS")
    val myRefUsername = database.getReference("user-iOS-username")
    lateinit var radioGroup: RadioGroup
    lateinit var radioButton: RadioButton
    lateinit var auth: FirebaseAuth
    private lateinit var googleSignInClient: GoogleSignInClient
    var storageReference: StorageReference? = null
    var show_bday: Int = 0
    lateinit var edt_date_child: EditText
    lateinit var edt_child_name: EditText
    lateinit var add_child_pro: ImageView
    /**
     * Filled asynchronously once the instance ID task succeeds, so it stays null until then.
     */
    var d_token: String? = null
    private var list: MutableList<ChildListItem>? = null
    var back: Long = 0
    var gateway: String? = null
    /**
     * Tells onActivityResult which picture a crop result belongs to: 2 for the profile picture
     * chosen through img_select_pro, 1 for the child picture.
     */
    var img_sel = 0
    var name: String? = null
    var email: String? = null
    var profile_pic: String? = null
    var child_profile_pic: String? = null
    /**
     * Null until a profile crop succeeds; onCreate only loads the sign-in picture from profile_pic
     * while it is null.
     */
    var filePath: Uri? = null
    var childFilePath: Uri? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var lives_in_str: String? = null
    @SuppressLint("SetTextI18n")
    var cal = Calendar.getInstance()
    val mylist = ArrayList<String>()
    @SuppressLint("SimpleDateFormat")
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit_details)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        this.setSupportActionBar(toolbar)
        // The toolbar's navigation icon goes through onBackPressed, so it needs the same two-press
        // confirmation as the system back key.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_back_blue)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        val instanceIdResult = FirebaseInstanceId.getInstance().instanceId
        instanceIdResult.addOnSuccessListener {
            d_token = it.token
        }
        auth = Firebase.auth
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        // The client is built from the same sign-in options so that onBackPressed can sign the
        // Google account out.
        googleSignInClient = GoogleSignIn.getClient(this, gso)
        storageReference = FirebaseStorage.getInstance().reference
        val extras = intent
        // A missing extra leaves its field null; a null gateway prints as "null" and so falls to
        // the plain Firebase sign-out branch in onBackPressed.
        name = extras.getStringExtra("name")
        profile_pic = extras.getStringExtra("profile_pic")
        email = extras.getStringExtra("email")
        gateway = extras.getStringExtra("gateway")

        if (filePath == null)
        {
            val profile_image = findViewById<CircleImageView>(R.id.profile_image)
            // filePath is always null in a fresh onCreate, so the sign-in picture is loaded at 142
            // by 142 pixels, with the avatar shown until it arrives.
            Picasso.get().load(profile_pic).resize(142, 142).placeholder(R.drawable.avatar).into(profile_image)
        }
        val apiKey = getString(R.string.api_key)
        // Places must be initialised before the client is created and before the autocomplete
        // fragment is used; the fragment asks only for the ID and name of cities.
        Places.initialize(applicationContext, apiKey)
        val placesClient = Places.createClient(this)
        val autocompleteFragment =
            supportFragmentManager.findFragmentById(R.id.autocomplete_fragment) as AutocompleteSupportFragment
        autocompleteFragment.setPlaceFields(listOf(Place.Field.ID, Place.Field.NAME))
        autocompleteFragment.setTypeFilter(TypeFilter.CITIES)
        autocompleteFragment.setOnPlaceSelectedListener(PlaceListener(this, placesClient, autocompleteFragment))
        edt_user_name.addTextChangedListener(UserNameWatcher(this))
        // Calendar months count from 0, so a pick of 5 March 2020 arrives as month 2 and is
        // formatted as "05/03/2020"; cal keeps the pick, so reopening the dialog starts from it.
        val date = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            cal[Calendar.YEAR] = year
            cal[Calendar.MONTH] = monthOfYear
            cal[Calendar.DAY_OF_MONTH] = dayOfMonth
            val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.US)
            edt_date.setText(sdf.format(cal.time))
        }
        edt_date.setText("DD/MM/YYYY")
        edt_date.setOnClickListener {
            val datePickerDialog = DatePickerDialog(this, date, cal[Calendar.YEAR], cal[Calendar.MONTH],
                cal[Calendar.DAY_OF_MONTH])
            // The dialog's buttons exist only once it is shown, so show() must run before
            // getButton; setting maxDate to now keeps future dates out of the picker.
            datePickerDialog.show()
            val dp = datePickerDialog.datePicker
            dp.maxDate = System.currentTimeMillis()
            datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK)
            datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK)
        }
        // Each listener class receives this activity, so it can reach the activity's fields and
        // views.
        edt_about_txt.setOnClickListener(AboutClickListener(this))

        val languages = resources.getStringArray(R.array.Languages)
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, languages)
        val txt_lan = findViewById<AutoCompleteTextView>(R.id.txt_lan)
        txt_lan.setAdapter(adapter)
        // mylist is still empty when onCreate runs, so it prints as "[]" and this branch shows the
        // empty-interests hint and hides the chip group.
        if (mylist.toString() == "[]")
        {
            val txt_empty_ins = findViewById<TextView>(R.id.txt_empty_ins)
            txt_empty_ins.visibility = View.VISIBLE
            val chipsPrograms1 = findViewById<ChipGroup>(R.id.chipsPrograms1)
            chipsPrograms1.visibility = View.GONE
        }
        else
        {
            val txt_empty_ins = findViewById<TextView>(R.id.txt_empty_ins)
            txt_empty_ins.visibility = View.GONE
            val chipsPrograms1 = findViewById<ChipGroup>(R.id.chipsPrograms1)
            chipsPrograms1.visibility = View.VISIBLE
        }
        txt_empty_ins.setOnClickListener(EmptyInsClickListener(this))
        img_add_interest.setOnClickListener(AddInterestClickListener(this))
        add_child.setOnClickListener(AddChildClickListener(this))
        btn_submit.setOnClickListener(SubmitClickListener(this))
        val img_select_pro = findViewById<ImageButton>(R.id.img_select_pro)
        img_select_pro.setOnClickListener {
            img_sel = 2
            // The crop is an oval at a 1:1 aspect ratio with a requested size of 400 by 400
            // pixels; its result returns to onActivityResult under
            // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityTitle("My Crop")
                .setCropShape(CropImageView.CropShape.OVAL)
                .setCropMenuCropButtonTitle("Done")
                .setAspectRatio(1, 1)
                .setRequestedSize(400, 400)
                .setCropMenuCropButtonIcon(R.drawable.ic_tick)
                .start(this)
        }
        recyclerview_selected.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // The non-null assertion needs a signed-in Firebase user; without one, onCreate throws.
        val currentUser = auth.currentUser
        childrenLive.attach(myRef.child(currentUser!!.uid).child("childMetaData"), object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot)
            {
                // Rebuild the child list from the keys under the user's child metadata
                list = ArrayList()
                for (data in dataSnapshot.children)
                {
                    val key_id = data.key
                    val listData = ChildListItem()
                    listData.key_id = key_id
                    list!!.add(listData)
                }
                // Each snapshot gets a fresh adapter. The old adapter's rows are recycled and
                // release their listeners. Only key_id is set here, and each row fetches the rest
                // of its record by that key.
                childListAdaptor = ChildListAdaptor(this@SubmitDetailsActivity, list!!)
                recyclerview_selected.adapter = childListAdaptor
            }

            override fun onCancelled(databaseError: DatabaseError)
            {
                // A failed or denied read is only logged, and the list shown stays as it was.
                Log.e("Error", "Failed to read user", databaseError.toException())
            }
        })
    }

    /**
     * Null until the first snapshot arrives, then replaced on every later one.
     */
    var childListAdaptor: ChildListAdaptor? = null
    /** The child list's listener, removed when the screen is destroyed. */
    private val childrenLive = LiveListener()

    override fun onDestroy()
    {
        // Releasing the list listener before clearing the adapter keeps a late snapshot from
        // installing a new adapter afterwards.
        childrenLive.release()
        // Recycles the rows, which stops their listeners too.
        recyclerview_selected.adapter = null
        super.onDestroy()
    }


    fun getMimeType(url: Uri): String?
    {
        return MimeTypeMap.getFileExtensionFromUrl(url.toString())
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        // img_sel picks the target picture; for 1, add_child_pro must already be initialised
        // because it is lateinit. A cancelled or failed crop leaves both the Uri field and the
        // shown image unchanged.
        if (img_sel == 1)
        {
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
            {
                val result = CropImage.getActivityResult(data)
                if (resultCode == RESULT_OK)
                {
                    // childFilePath keeps the child picture's cropped Uri, separate from the profile
                    // picture's filePath.
                    childFilePath = result.uri
                    try
                    {
                        val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, childFilePath)
                        add_child_pro.setImageBitmap(bitmap)
                    }
                    catch (e: IOException)
                    {
                        // Keep the current image if the cropped bitmap can't be read
                    }
                }
            }
        }
        else if (img_sel == 2)
        {
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
            {
                val result = CropImage.getActivityResult(data)
                val profile_image = findViewById<CircleImageView>(R.id.profile_image)
                if (resultCode == RESULT_OK)
                {
                    filePath = result.uri
                    try
                    {
                        val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, filePath)
                        profile_image.setImageBitmap(bitmap)
                    }
                    catch (e: IOException)
                    {
                        // Keep the current image if the cropped bitmap can't be read
                    }
                }
            }
        }
    }
    /**
     * GeoFire keeps its location entries under the same user-iOS-location reference as
     * myRefLocation.
     */
    var geoFire = GeoFire(myRefLocation)
    /**
     * Shows one row per child key. Each row keeps its own LiveListener on that child's record,
     * attached when the row is bound and released when it is recycled.
     */
    inner class ChildListAdaptor(private val mContext: Context, private var feedItemList: MutableList<ChildListItem>) :
        RecyclerView.Adapter<ChildListAdaptor.CustomViewHolder>()
    {
        var gen_str: String? = null
        // Holds the last row inflated by onCreateViewHolder.
        var view: View? = null
        val activity: SubmitDetailsActivity get() = this@SubmitDetailsActivity
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CustomViewHolder
        {
            view = LayoutInflater.from(viewGroup.context).inflate(R.layout.child_item_view, null)
            return CustomViewHolder(view!!)
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int)
        {
            val childItem: ChildListItem = feedItemList[i]
            // The row listens on user-children-iOS under key_id, and ChildValueListener fills this
            // holder; the close and frame listeners get the adapter and the item, so they act on
            // this child.
            customViewHolder.live.attach(myRefChild.child(childItem.key_id.toString()), ChildValueListener(this, customViewHolder))
            customViewHolder.img_close.setOnClickListener(CloseClickListener(this, childItem))
            customViewHolder.frame_click.setOnClickListener (FrameClickListener(this, childItem))
        }

        override fun getItemCount(): Int
        {
            return feedItemList.size
        }

        // A row put aside, or left by an adapter that a new list replaced, stops listening.
        override fun onViewRecycled(holder: CustomViewHolder)
        {
            holder.live.release()
        }

        override fun getItemViewType(position: Int): Int
        {
            return super.getItemViewType(position)
        }

        // Replaces the rows with a copy of the given list, so later changes to countryModels don't
        // reach the adapter, then redraws every row.
        fun setFilter(countryModels: MutableList<ChildListItem>)
        {
            feedItemList = ArrayList()
            feedItemList.addAll(countryModels)
            notifyDataSetChanged()
        }

        // Removes one row and animates only that position; position must lie from 0 to itemCount
        // minus 1, or removeAt throws IndexOutOfBoundsException.
        fun removeAt(position: Int)
        {
            feedItemList.removeAt(position)
            notifyItemRemoved(position)
        }

        inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view)
        {
            var img_close: ImageButton = itemView.findViewById(R.id.img_close)
            var img_child: ImageView = itemView.findViewById(R.id.img_child)
            var frame_click: FrameLayout = itemView.findViewById(R.id.frame_click)
            var txt_name: TextView = itemView.findViewById(R.id.txt_name)
            var txt_age: TextView = itemView.findViewById(R.id.txt_age)
            /** This row's listener on its child's record. */
            val live = LiveListener()
        }
    }

    /**
     * Accepts at most 15 characters, each a lowercase letter, digit, underscore or hyphen: "mom_2"
     * passes, while "Mom2" fails on the capital and a 16-character name fails on length.
     */
    fun isValidUser(user: String): Boolean
    {
        val x = "^[a-z0-9_-]{0,15}$"
        val p = Pattern.compile(x)
        val m = p.matcher(user)
        return m.matches()
    }

    // Leave (and sign out) only on a second back press within two seconds
    override fun onBackPressed()
    {
        // back starts at 0, so the first press always shows the toast. After a press at 10000 ms,
        // a press at 11500 ms passes because 12000 > 11500 and leaves the screen, while a press at
        // 12500 ms shows the toast again.
        if (back + 2000 > System.currentTimeMillis())
        {
            super.onBackPressed()
            // Every branch signs out of Firebase; the Google and Facebook branches also end that
            // provider's own session.
            if (gateway.toString() == "google")
            {
                FirebaseAuth.getInstance().signOut()
                googleSignInClient.signOut()
                    .addOnCompleteListener(this, SignOutCompleteListener)
                val editor = getSharedPreferences("myloginapp", MODE_PRIVATE).edit()
                editor.putBoolean("loggedin", false)
                // SharedPreferences applies clear() before any puts in the same edit, so the store
                // ends up holding only loggedin set to false.
                editor.clear()
                editor.apply()
                startActivity(Intent(this@SubmitDetailsActivity, LoginActivity::class.java))
                finish()
            }
            else if (gateway.toString() == "facebook")
            {
                FirebaseAuth.getInstance().signOut()
                LoginManager.getInstance().logOut()
                val editor = getSharedPreferences("myloginapp", MODE_PRIVATE).edit()
                editor.putBoolean("loggedin", false)
                editor.clear()
                editor.apply()
                startActivity(Intent(this@SubmitDetailsActivity, LoginActivity::class.java))
                finish()
            }
            else
            {
                FirebaseAuth.getInstance().signOut()
                val editor = getSharedPreferences("myloginapp", MODE_PRIVATE).edit()
                editor.putBoolean("loggedin", false)
                editor.clear()
                editor.apply()
                startActivity(Intent(this@SubmitDetailsActivity, LoginActivity::class.java))
                finish()
            }
        }
        else
        {
            Toast.makeText(baseContext, "Kindly fill up profile details before exiting..", Toast.LENGTH_LONG).show()
        }
        // Every press records its time, so the two-second window is measured from the previous
        // press, whether or not that press showed the toast.
        back = System.currentTimeMillis()
    }
}
