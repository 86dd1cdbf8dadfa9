/*
 * Runs the profile-editing screen against Firebase Realtime Database, Storage, GeoFire and Places
 * autocomplete. onCreate wires the form in order: a one-time read of the user node prefills it, a
 * one-time GeoFire read restores the stored coordinates, and a live listener on the user's
 * childMetaData rebuilds a horizontal child list whose rows each watch their own record. Fields
 * such as filePath, childFilePath, latitude, longitude and img_sel are shared state: callbacks and
 * onActivityResult write them, and the listener classes built by the factory functions at the
 * bottom get the activity to work on. Crop results are routed by img_sel, so it must hold 1 or 2
 * when a result arrives.
 */
package com.calvalio.momsphere

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.firebase.geofire.GeoFire
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage

import de.hdodenhof.circleimageview.CircleImageView

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

class EditProfileActivity : AppCompatActivity() {
    /**
     * All four references are fixed paths from the database root. user-iOS is keyed by uid in
     * onCreate, and user-children-iOS is keyed by the child keys listed under a user's
     * childMetaData.
     */
    val database = Firebase.database
    val myRef = database.getReference("user-iOS")
    val myRefChild = database.getReference("user-children-iOS")
    val myRefUsername = database.getReference("user-iOS-username")
    val myRefLocation = database.getReference("user-iOS-location")
    /**
     * GeoFire keeps each uid's location under myRefLocation with the coordinates in an "l" array,
     * which onCreate reads back as l/0 and l/1.
     */
    var geoFire = GeoFire(myRefLocation)

    lateinit var edt_date_child: EditText
    lateinit var radioGroup: RadioGroup
    lateinit var radioButton: RadioButton
    lateinit var edt_child_name: EditText
    lateinit var add_child_pro: ImageView
    lateinit var auth: FirebaseAuth
    /**
     * Written only by onActivityResult when img_sel is 1.
     */
    var childFilePath: Uri? = null
    var cal: Calendar = Calendar.getInstance()
    /**
     * Starts at 0, so any crop result is dropped until a listener sets it to 1 or 2.
     */
    var img_sel = 0
    var childListAdaptor: ChildListAdaptor? = null
    var storageReference: StorageReference? = null
    /**
     * Replaced by a fresh list on every childMetaData change, never appended to across changes.
     */
    private var list: MutableList<ChildListItem>? = null
    var profile_pic: String? = null
    var child_profile_pic: String? = null
    /**
     * Both stay null until the GeoFire read returns or a place is handled; a location with no
     * record leaves them null.
     */
    var latitude: Double? = null
    var longitude: Double? = null
    var lives_in_str: String? = null
    val mylist: ArrayList<String> = ArrayList()
    var show_bday = 0
    /**
     * Written only by onActivityResult when img_sel is 2.
     */
    var filePath: Uri? = null
    /** The child list's listener, removed when the screen is destroyed. */
    private val childrenLive = LiveListener()

    override fun onDestroy() {
        // Detaching before the adapter is cleared means no late childMetaData callback can install
        // a new adapter afterwards.
        childrenLive.release()
        // Recycles the rows, which stops their listeners too.
        findViewById<RecyclerView>(R.id.recyclerview_selected).adapter = null
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_back_blue)
        toolbar.setNavigationOnClickListener { // Handle the back button event
            onBackPressed()
        }
        title = getString(R.string.edit_profile)
        auth = Firebase.auth
        val current_user = auth.currentUser
        val storage: FirebaseStorage = FirebaseStorage.getInstance()
        storageReference = storage.reference
        if (filePath == null) {
            if (profile_pic != null) {
                if (profile_pic!!.isNotEmpty()) {
                    Picasso.get()
                        .load(profile_pic)
                        .resize(142, 142)
                        .placeholder(R.drawable.avatar)
                        .into(findViewById<CircleImageView>(R.id.profile_image))
                }
            }
        }
        val apiKey: String = getString(R.string.api_key)
        // Places must be initialized with the key before createClient, or the client cannot be
        // built.
        Places.initialize(applicationContext, apiKey)
        val placesClient = Places.createClient(this)

        val autocompleteFragment: AutocompleteSupportFragment =
            supportFragmentManager.findFragmentById(R.id.autocomplete_fragment) as AutocompleteSupportFragment

        // Only ID and NAME are requested, so a Place delivered through this fragment carries no
        // coordinates of its own.
        autocompleteFragment.setPlaceFields(listOf(Place.Field.ID, Place.Field.NAME))
        // Limits autocomplete predictions to cities.
        autocompleteFragment.setTypeFilter(TypeFilter.CITIES)

        autocompleteFragment.setOnPlaceSelectedListener(placeSelectionListener(this,placesClient,autocompleteFragment))

        // The !! throws if no user is signed in, so this screen needs an authenticated user.
        // Read once: a later change to the node (a child added here) would refill the form over the edits.
        myRef.child(current_user?.uid!!).addListenerForSingleValueEvent(userValueListener(this,autocompleteFragment))
        // The prefill above gives only the city's text; the coordinates come from the stored
        // GeoFire record, so saving without picking a new place keeps the current location.
        myRefLocation.child(current_user.uid).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // GeoFire stores latitude at index 0 and longitude at index 1, and a missing
                // record gives null for both.
                latitude = dataSnapshot.child("l").child("0").value as Double?
                longitude = dataSnapshot.child("l").child("1").value as Double?
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("Error", "Failed to read location", error.toException())
            }
        })

        val userName = findViewById<TextInputEditText>(R.id.edt_user_name)
        userName.addTextChangedListener(usernameWatcher(this))

        //calender

        val date =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                val myFormat = "dd/MM/yyyy" // mention the format you need
                val sdf =
                    SimpleDateFormat(myFormat, Locale.US)
                findViewById<TextInputEditText>(R.id.edt_date).setText(sdf.format(cal.time))
            }

        findViewById<TextInputEditText>(R.id.edt_date).setText("DD/MM/YYYY")
        // value on date click

        findViewById<TextInputEditText>(R.id.edt_date).setOnClickListener {
            val dateDialog =
                DatePickerDialog(
                    this,
                    date,
                    cal[Calendar.YEAR],
                    cal[Calendar.MONTH],
                    cal[Calendar.DAY_OF_MONTH]
                )
            // getButton returns null until the dialog is shown, so the button styling below has to
            // come after show().
            dateDialog.show()
            val datepicker = dateDialog.datePicker
            // Bars dates after the present moment.
            datepicker.maxDate = System.currentTimeMillis()
            val nbutton = dateDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE)
            nbutton.setTextColor(Color.BLACK)
            val pbutton = dateDialog.getButton(DatePickerDialog.BUTTON_POSITIVE)
            pbutton.setTextColor(Color.BLACK)
        }
        //end date

        findViewById<TextView>(R.id.edt_about_txt).setOnClickListener(aboutClickListener(this))

        val edt_lang = findViewById<AutoCompleteTextView>(R.id.edt_lang)
        // Fills the language field's suggestions from a string-array resource.
        val languages = resources.getStringArray(R.array.Languages)
        edt_lang.setAdapter(
            ArrayAdapter(
                this,
                android.R.layout.simple_list_item_1, languages
            )
        )

        //add interests
        findViewById<TextView>(R.id.txt_empty_ins).setOnClickListener {
            interestDialog()
        }

        findViewById<ImageView>(R.id.img_add_interest).setOnClickListener {
            interestDialog()
        }

        findViewById<ImageButton>(R.id.img_select_pro)
            .setOnClickListener(profilePicClickListener(this))

        // for child recycler view
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview_selected)
        val mLayoutManager: RecyclerView.LayoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerView.layoutManager = mLayoutManager

        // Unlike the single reads above, this listener stays attached and fires again on every
        // change to childMetaData until childrenLive is released in onDestroy.
        childrenLive.attach(myRef.child(current_user?.uid!!).child("childMetaData"),
            object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    list = ArrayList()
                    // Only the keys are used and the values are ignored. For example,
                    // childMetaData {a: true, b: true} gives two items with key_id "a" and "b".
                    for (snapshot in dataSnapshot.children) {
                        val key = snapshot.key
                        val item = ChildListItem()
                        item.key_id = key
                        list!!.add(item)
                    }

                    // A new adapter replaces the old one on each change. The old adapter's rows
                    // are then recycled, which releases their listeners.
                    childListAdaptor = ChildListAdaptor(this@EditProfileActivity, list!!)
                    findViewById<RecyclerView>(R.id.recyclerview_selected).adapter =
                        childListAdaptor
                }

                override fun onCancelled(error: DatabaseError) {
                    Log.e("Error", "Failed to read user", error.toException())

                }
            })

        ///add child option

        findViewById<CircleImageView>(R.id.add_child)
            .setOnClickListener(addChildClickListener(this))

        //submit option
        findViewById<MaterialButton>(R.id.btn_submit)
            .setOnClickListener(submitClickListener(this))
    }



    /**
     * Each opening inflates a fresh view and dialog and fills its chips with a single read, so the
     * chips show the stored interests as they were when the dialog opened.
     */
    private fun interestDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val dialogView: View = inflater.inflate(R.layout.add_interest_dialog, null)
        dialogBuilder.setView(dialogView)
        val alertDialog = dialogBuilder.create()

        val edt_interest = dialogView.findViewById<EditText>(R.id.edt_interest)
        val btn_add = dialogView.findViewById<Button>(R.id.btn_add)
        val btn_add_child = dialogView.findViewById<Button>(R.id.btn_add_child)
        val chipGroup = dialogView.findViewById<ChipGroup>(R.id.chipsPrograms)
        val txt_empty_ins = dialogView.findViewById<TextView>(R.id.txt_empty_ins_dia)
        val txt_5 = dialogView.findViewById<TextView>(R.id.txt_5)
        // auth is lateinit, so this relies on onCreate having assigned it; the dialog is reachable
        // only from click listeners set up after that.
        var current_user = auth.currentUser
        // Fills the dialog's chip group from the user's stored interests, once per opening.
        myRef.child(current_user?.uid!!).addListenerForSingleValueEvent(interestUserListener(this,chipGroup,txt_empty_ins))

        btn_add.setOnClickListener(interestAddListener(this,edt_interest,chipGroup,txt_empty_ins,txt_5))
        // The button called btn_add_child gets the handler that receives alertDialog, so the
        // dialog stays open until that handler acts on it.
        btn_add_child.setOnClickListener(interestCloseListener(this,alertDialog))
        alertDialog.show()
    }

    // Edit Child

    inner class ChildListAdaptor(
        private val mContext: Context,
        private var feedItemList: MutableList<ChildListItem>
    ) :
        RecyclerView.Adapter<ChildListAdaptor.CustomViewHolder>() {
        var view: View? = null
        var gen_str: String? = null
        /**
         * Gives the row listener classes built by the factory functions a way to reach the outer
         * activity.
         */
        val activity: EditProfileActivity get() = this@EditProfileActivity

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CustomViewHolder {
            view =
                LayoutInflater.from(viewGroup.context).inflate(R.layout.child_item_view, null)
            return CustomViewHolder(view!!)
        }

        override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {
            val feedItem = feedItemList[i]

            // Each row watches its child's own record in user-children-iOS, keyed by the key taken
            // from childMetaData.
            customViewHolder.live.attach(myRefChild.child(feedItem.key_id.toString()),
                childValueListener(this,customViewHolder))
            // Both handlers capture the bound item rather than a position, so they act on the
            // child that was shown when the row was bound.
            customViewHolder.img_close.setOnClickListener(imgCloseListener(this,feedItem))
            customViewHolder.frame_click.setOnClickListener(frameClickListener(this,feedItem))
        }

        override fun getItemCount(): Int {
            return feedItemList.size
        }

        // A row put aside, or left by an adapter that a new list replaced, stops listening.
        override fun onViewRecycled(holder: CustomViewHolder) {
            holder.live.release()
        }

        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }

        inner class CustomViewHolder(view: View) :
            RecyclerView.ViewHolder(view) {
            var img_close: ImageButton
            var img_child: ImageView
            var frame_click: FrameLayout
            var txt_name: TextView
            var txt_age: TextView
            /** This row's listener on its child's record. */
            val live = LiveListener()

            init {
                img_close = view.findViewById(R.id.img_close)
                img_child = view.findViewById(R.id.img_child)
                frame_click = view.findViewById(R.id.frame_click)
                txt_name = view.findViewById(R.id.txt_name)
                txt_age = view.findViewById(R.id.txt_age)
            }
        }

        /**
         * Copies countryModels into a new list, so later changes to the argument do not reach the
         * adapter, then redraws every row.
         */
        fun setFilter(countryModels: List<ChildListItem>) {
            feedItemList = ArrayList()
            feedItemList.addAll(countryModels)
            notifyDataSetChanged()
        }

        /**
         * adapterPosition must be within 0 until itemCount, or removeAt throws. Until setFilter
         * swaps in a copy, this also removes the item from the activity's list, since both hold
         * the same object.
         */
        fun removeAt(adapterPosition: Int) {
            feedItemList.removeAt(adapterPosition)
            notifyItemRemoved(adapterPosition)

        }
    }

    /**
     * Returns the extension MimeTypeMap finds at the end of the URI string, for example "jpg" for
     * ".../crop.jpg", or an empty string when there is none.
     */
    fun getMimeType(url: Uri): String? {
        return MimeTypeMap.getFileExtensionFromUrl(url.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // img_sel decides which picture a crop result belongs to. 1 means the child picture
        // (childFilePath, add_child_pro), 2 means the profile picture (filePath). Any other value
        // drops the result.
        if (img_sel == 1) {
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // Unpacks the crop activity's result from the returned intent; its uri is read
                // only when resultCode is RESULT_OK.
                val result = CropImage.getActivityResult(data)

                if (resultCode == Activity.RESULT_OK) {
                    childFilePath = result.uri
                    try {
                        // Getting selected image into Bitmap
                        val bitmap =
                            MediaStore.Images.Media.getBitmap(contentResolver, childFilePath)
                        add_child_pro.setImageBitmap(bitmap)
                    } catch (e: IOException) {
                        // the preview stays unchanged if the image can't be read
                    }
                }
            }
        } else if (img_sel == 2) {
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                val result = CropImage.getActivityResult(data)

                if (resultCode == Activity.RESULT_OK) {
                    filePath = result.uri
                    try {
                        // Getting selected image into Bitmap
                        val bitmap =
                            MediaStore.Images.Media.getBitmap(contentResolver, filePath)
                        findViewById<CircleImageView>(R.id.profile_image).setImageBitmap(bitmap)
                    } catch (e: IOException) {
                        // the preview stays unchanged if the image can't be read
                    }
                }
            }
        }
    }

    fun isValidUser(user: String): Boolean {
        val pattern: Pattern
        val matcher: Matcher
        // Accepts only lowercase letters, digits, underscore and hyphen, up to 15 characters.
        // "mom_2" passes, while "Mom" fails on the capital. {0,15} also lets an empty string
        // through.
        val USER_PATTERN = "^[a-z0-9_-]{0,15}$"
        // The pattern is compiled again on every call.
        pattern = Pattern.compile(USER_PATTERN)
        matcher = pattern.matcher(user)
        return matcher.matches()
    }
}

// The listeners of this screen, under the names its code calls them by.
internal fun placeSelectionListener(activity: EditProfileActivity, placesClient: PlacesClient, autocompleteFragment: AutocompleteSupportFragment): PlaceSelectionListener = PlaceSelectionHandler(activity, placesClient, autocompleteFragment)
/**
 * The single read that prefills the form, given the fragment so the stored place can be shown in
 * it.
 */
internal fun userValueListener(activity: EditProfileActivity, autocompleteFragment: AutocompleteSupportFragment): ValueEventListener = ProfileDataListener(activity, autocompleteFragment)
/**
 * Watches the username field while the user types.
 */
internal fun usernameWatcher(activity: EditProfileActivity): TextWatcher = UsernameTextWatcher(activity)
internal fun aboutClickListener(activity: EditProfileActivity): View.OnClickListener = AboutMeClick(activity)
/**
 * Opens the profile picture flow; it gets the activity, which holds img_sel and filePath.
 */
internal fun profilePicClickListener(activity: EditProfileActivity): View.OnClickListener = ProfileImageClick(activity)
internal fun addChildClickListener(activity: EditProfileActivity): View.OnClickListener = AddChildClickListener(activity)
/**
 * Handles the save button with the whole activity, which holds the picked files and coordinates.
 */
internal fun submitClickListener(activity: EditProfileActivity): View.OnClickListener = SaveProfileClickListener(activity)
/**
 * Fills the interest dialog's chip group, or its empty-state text, from one read of the user node.
 */
internal fun interestUserListener(activity: EditProfileActivity, chipsPrograms: ChipGroup, txtEmptyInsDia: TextView): ValueEventListener = InterestDialogListener(activity, chipsPrograms, txtEmptyInsDia)
/**
 * Gets the input field, the chip group and both texts so it can update the dialog in place.
 */
internal fun interestAddListener(activity: EditProfileActivity, edtInterest: EditText, chipsPrograms: ChipGroup, txtEmptyInsDia: TextView, txt5: TextView): View.OnClickListener = InterestAddButtonListener(activity, edtInterest, chipsPrograms, txtEmptyInsDia, txt5)
internal fun interestCloseListener(activity: EditProfileActivity, alertDialog: AlertDialog): View.OnClickListener = InterestDialogDoneListener(activity, alertDialog)
/**
 * A new listener is built for each bind, tied to that holder's views.
 */
internal fun childValueListener(adaptor: EditProfileActivity.ChildListAdaptor, holder: EditProfileActivity.ChildListAdaptor.CustomViewHolder): ValueEventListener = ChildDataListener(adaptor, holder)
internal fun imgCloseListener(adaptor: EditProfileActivity.ChildListAdaptor, feedItem: ChildListItem): View.OnClickListener = DeleteChildClickListener(adaptor, feedItem)
/**
 * A row tap goes to AddChildClickListener, the same class as the add-child button, but here it is
 * built with the adapter and the existing item.
 */
internal fun frameClickListener(adaptor: EditProfileActivity.ChildListAdaptor, feedItem: ChildListItem): View.OnClickListener = AddChildClickListener(adaptor, feedItem)
