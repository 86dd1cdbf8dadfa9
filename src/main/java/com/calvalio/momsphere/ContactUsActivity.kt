/*
 * Lets a signed-in user send a contact message to the "enquiry" node of Firebase Realtime
 * Database, with an optional photo or video. onCreate wires a chooser that either launches the
 * camera, which writes to a FileProvider Uri kept in imageUri, or opens a gallery picker. It also
 * attaches a listener that copies the user's name and email from the "user-iOS" record into
 * fields. onActivityResult turns the result into filePath and shows an orientation-corrected
 * preview, while the Send handler uploads filePath to Storage before writing the record, or writes
 * a text-only record when no file was chosen.
 */
package com.calvalio.momsphere

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.content.Context
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

import kotlinx.android.synthetic.main.activity_contact_us.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Shares state across callbacks: the camera branch fills imageUri, onActivityResult fills filePath
 * and myBitmap, and the database listener fills name and email. The Send handler reads all of
 * them.
 */
class ContactUsActivity : AppCompatActivity() {
    val database: FirebaseDatabase = Firebase.database
    /**
     * Children of this node are keyed by the Firebase Auth uid, and onCreate listens on the
     * current user's child.
     */
    val myRef: DatabaseReference = database.getReference("user-iOS")
    private lateinit var auth: FirebaseAuth
    /**
     * Each send pushes a new child here under a generated key, so earlier enquiries are never
     * overwritten.
     */
    val myRefContact: DatabaseReference = database.getReference("enquiry")
    /**
     * Only the Take Photo branch sets this, and both gallery branches reset it to null, so
     * onActivityResult treats a non-null value as meaning the result came from the camera.
     */
    var imageUri: Uri? = null
    var myBitmap: Bitmap? = null
    /**
     * This is the Uri uploaded on Send, and while it is null Send writes a text-only record.
     */
    private var filePath: Uri? = null
    var storageReference: StorageReference? = null
    /**
     * Both stay null until the user's record first arrives in onDataChange.
     */
    var name: String? = null
    var email: String? = null
    // The user's record listener, removed in onDestroy
    private val userLive = LiveListener()

    /**
     * The uid is read with !!, so this screen needs a signed-in user or it throws here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        var toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_back_blue)
        toolbar.setNavigationOnClickListener(View.OnClickListener { onBackPressed() })
        title = getString(R.string.contact_us)
        auth = Firebase.auth
        var storage: FirebaseStorage = FirebaseStorage.getInstance()
        // This is the Storage root, under which the Send handler builds the contactUsPics path.
        storageReference = storage.reference

        select_img.setOnClickListener {
            val options =
                arrayOf<CharSequence>("Take Photo", "Choose from Gallery", "Choose video from Gallery", "Cancel")
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setTitle("Choose Photo")
            // Each choice is matched by its label text, so the strings in options and in this if
            // chain must stay identical.
            builder.setItems(options, DialogInterface.OnClickListener { dialog, item ->
                if (options[item] == "Take Photo") {
                    val cameraIntent: Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    //   create a file to save the image
                    val imageFileName: String = "JPEG_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + "_"
                    // This is app-specific external storage and can be null, in which case
                    // createTempFile falls back to the default temporary directory.
                    val storageDir: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    var imageFile: File? = null
                    try {
                        imageFile = File.createTempFile(
                            imageFileName,  /* prefix */
                            ".jpg",  /* suffix */
                            storageDir /* directory */
                        )
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    // Get the content Uri from the image file
                    imageUri = FileProvider.getUriForFile(
                        this, "com.calvalio.momsphere.fileprovider",
                        imageFile!!.absoluteFile
                    )
                    // With EXTRA_OUTPUT the camera writes the full image to this Uri, and the
                    // result Intent may carry no data, which is why onActivityResult relies on
                    // imageUri instead.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                    // Request code 1 is shared with the gallery photo pick, and the two are told
                    // apart only by whether imageUri is null.
                    startActivityForResult(cameraIntent, 1)
                } else if (options[item] == "Choose from Gallery") {
                    // Clearing this makes onActivityResult read data.data instead of reusing a Uri
                    // left over from an earlier camera capture.
                    imageUri = null
                    val pickPhoto: Intent = Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    )
                    startActivityForResult(pickPhoto, 1)
                } else if (options[item] == "Choose video from Gallery") {
                    imageUri = null
                    val pickPhoto: Intent = Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    )
                    // onActivityResult takes code 2 down the gallery branch, so filePath becomes
                    // the picked video.
                    startActivityForResult(pickPhoto, 2)
                } else if (options[item] == "Cancel") {
                    dialog.dismiss()
                }
            })
            builder.show()

        }
        // onDataChange runs once with the current value and again on every later change, so name
        // and email follow edits to the record while the screen is open.
        userLive.attach(myRef.child(auth.currentUser!!.uid), object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The view is filled with the email value, not the name.
                txt_name.setText(
                    dataSnapshot.child("email").getValue(
                        String::class.java
                    ).toString()
                )
                name = dataSnapshot.child("name").getValue(String::class.java).toString()
                email = dataSnapshot.child("email").getValue(String::class.java).toString()
            }

            override fun onCancelled(error: DatabaseError) {
                // A failed read is only logged, and name and email keep whatever they held before.
                Log.e("Error", "Failed to read user", error.toException())
            }
        })
        btn_send.setOnClickListener {
            // filePath is set only after a photo or video was picked or captured and its file found.
            if (filePath != null) {
                post_image.setVisibility(View.VISIBLE)
                rel_prog.setVisibility(View.VISIBLE)
                // The object name is the current epoch milliseconds plus the extension taken from
                // the Uri, for example "contactUsPics/<millis>.jpg" for a Uri ending in
                // "photo.jpg".
                var ref: StorageReference =
                    storageReference!!.child("contactUsPics/" + System.currentTimeMillis() + "." + getMimeType(filePath!!))

                ref
                    .putFile(filePath!!)
                    .addOnSuccessListener { taskSnapshot ->
                        rel_prog.setVisibility(View.GONE)
                        // Fetching the download URL is a second asynchronous step. The record is
                        // written only in its success listener, so an attachment record always
                        // carries a URL.
                        val task = taskSnapshot.storage.downloadUrl
                        task.addOnSuccessListener { uri ->
                            val postListRef = myRefContact
                            // push() makes a new key that sorts by creation time.
                            val newPostRef = postListRef.push()
                            val map: MutableMap<String, Any?> =
                                LinkedHashMap()
                            map["name"] = name.toString()
                            map["email"] = email.toString()
                            map["message"] = edt_msg.text.toString()
                            map["platform"] = "Android"
                            map["post_image"] = uri.toString()
                            // Stored as epoch milliseconds from the device clock.
                            map["created_at"] = System.currentTimeMillis();
                            newPostRef.setValue(map)
                            // The activity closes right after setValue is issued, without waiting
                            // for the write to finish.
                            finish()
                        }
                    }
                    .addOnFailureListener { e ->
                        rel_prog.setVisibility(View.GONE)
                        // On failure only a toast appears, and filePath stays set, so pressing
                        // Send again retries the same file.
                        Toast.makeText(
                            applicationContext, e.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    .addOnProgressListener { taskSnapshot ->
                        val progress: Double = (100.0
                                * taskSnapshot.getBytesTransferred()
                                / taskSnapshot.getTotalByteCount())
                    }
            }
            else {
                // Without an attachment an empty message does nothing, but with an attachment the
                // upload goes ahead even if the message is empty.
                if(edt_msg.text.length>0) {
                    val postListRef = myRefContact
                    val newPostRef = postListRef.push()
                    val map: MutableMap<String, Any?> =
                        LinkedHashMap()
                    map["name"] = name.toString()
                    map["email"] = email.toString()
                    map["message"] = edt_msg.text.toString()
                    map["platform"] = "Android"
                    map["created_at"] = System.currentTimeMillis();
                    newPostRef.setValue(map)
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        // The user listener is released before super.onDestroy so it stops calling into views that
        // are being torn down.
        userLive.release()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves the earlier preview and filePath as they were.
        if(resultCode!=RESULT_CANCELED) {
            if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK) {
                // A non-null imageUri means the last choice was Take Photo.
                if (imageUri != null) {
                    post_image.setVisibility(View.VISIBLE)
                    // The upload reads the captured file through its FileProvider Uri, not through
                    // the cache copy made below.
                    filePath = imageUri
                    // BitmapFactory and ExifInterface need a real path, so the content is copied
                    // into the cache under the last segment of the Uri path.
                    val selectedImagePath = getFilePathFromURI(this, filePath).toString()
                    var file: File =  File(selectedImagePath)
                    if (file.exists()) {
                        var options: BitmapFactory.Options = BitmapFactory.Options()
                        myBitmap = BitmapFactory.decodeFile(file.absolutePath, options)
                        try {
                            val ei = ExifInterface(file.absolutePath)
                            val orientation = ei.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_UNDEFINED
                            )
                            // EXIF orientation is applied by rotating the decoded bitmap, and the
                            // normal, undefined and other values are shown unrotated.
                            when (orientation) {
                                ExifInterface.ORIENTATION_NORMAL -> {
                                    myBitmap = myBitmap//Don't rotate the image
                                    post_image.setImageBitmap(myBitmap)
                                }
                                ExifInterface.ORIENTATION_ROTATE_90 -> {
                                    // rotateImage returns null when memory runs out, and
                                    // setImageBitmap(null) then leaves the preview empty.
                                    myBitmap = rotateImage(myBitmap!!, 90f)
                                    post_image.setImageBitmap(myBitmap)
                                }
                                ExifInterface.ORIENTATION_ROTATE_180 -> {
                                    myBitmap = rotateImage(myBitmap!!, 180f)
                                    post_image.setImageBitmap(myBitmap)
                                }
                                ExifInterface.ORIENTATION_ROTATE_270 -> {
                                    myBitmap = rotateImage(myBitmap!!, 270f)
                                    post_image.setImageBitmap(myBitmap)
                                }
                                else -> {
                                    myBitmap = myBitmap
                                    post_image.setImageBitmap(myBitmap)
                                }
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        // The copy was only for the preview
                        file.delete()

                    } else {
                        println("File Not Found")
                    }
                } else {
                    post_image.setVisibility(View.VISIBLE)
                    // For a gallery pick the chosen item arrives as data.data rather than through
                    // imageUri.
                    var selectedImage: Uri? = data?.data
                    // The DATA column holds the media item's file path on the device.
                    val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                    if (selectedImage != null) {
                        val cursor = contentResolver.query(
                            selectedImage,
                            filePathColumn, null, null, null
                        )
                        if (cursor != null) {
                            cursor.moveToFirst()
                            val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                            // An empty result gives null, which orEmpty turns into File(""). That
                            // file does not exist, so the not-found branch runs.
                            val picturePath = if (cursor.count > 0) cursor.getString(columnIndex) else null
                            var file: File =  File(picturePath.orEmpty())
                            if (file.exists()) {
                                filePath = Uri.fromFile(file.absoluteFile)
                                var options: BitmapFactory.Options = BitmapFactory.Options()
                                myBitmap = BitmapFactory.decodeFile(file.absolutePath, options)
                                try {
                                    val ei = ExifInterface(file.absolutePath)
                                    val orientation = ei.getAttributeInt(
                                        ExifInterface.TAG_ORIENTATION,
                                        ExifInterface.ORIENTATION_UNDEFINED
                                    )
                                    when (orientation) {
                                        ExifInterface.ORIENTATION_NORMAL -> {
                                            myBitmap = myBitmap//Don't rotate the image
                                            post_image.setImageBitmap(myBitmap)
                                        }
                                        ExifInterface.ORIENTATION_ROTATE_90 -> {
                                            myBitmap = rotateImage(myBitmap!!, 90f)
                                            post_image.setImageBitmap(myBitmap)
                                        }
                                        ExifInterface.ORIENTATION_ROTATE_180 -> {
                                            myBitmap = rotateImage(myBitmap!!, 180f)
                                            post_image.setImageBitmap(myBitmap)
                                        }
                                        ExifInterface.ORIENTATION_ROTATE_270 -> {
                                            myBitmap = rotateImage(myBitmap!!, 270f)
                                            post_image.setImageBitmap(myBitmap)
                                        }
                                        else -> {
                                            myBitmap = myBitmap
                                            post_image.setImageBitmap(myBitmap)
                                        }
                                    }
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }

                            } else {
                                println("File Not Found")
                            }
                            // The cursor is closed whether or not the file was found.
                            cursor.close()
                        }
                    }
                }
            }
            else {
                // Any result other than OK or cancelled hides the preview but leaves filePath
                // unchanged.
                post_image.setVisibility(View.GONE)
            }
        }

    }

    /**
     * Returns the file extension found in the Uri string, not a MIME type, for example "jpg" for
     * ".../photo.jpg".
     */
    fun getMimeType(url: Uri): String? {
        return MimeTypeMap.getFileExtensionFromUrl(url.toString())
    }
    /**
     * Copies the Uri's content to a file of the same name in the app's cache folder and returns
     * that path. It returns null when no file name can be taken from the Uri.
     */
    fun getFilePathFromURI(
        context: Context,
        contentUri: Uri?
    ): String? {
        //copy file and send new file path
        val fileName = getFileName(contentUri)
        // TextUtils.isEmpty is true for both null and "", so either case returns null without
        // copying.
        if (!TextUtils.isEmpty(fileName)) {
            // A cache file with the same name is overwritten by the copy.
            val copyFile = File(context.cacheDir.path + File.separator + fileName)
            copy(context, contentUri, copyFile)
            // The path is returned whether or not copy wrote anything, and onActivityResult checks
            // exists() before decoding.
            return copyFile.absolutePath
        }
        return null
    }
    fun getFileName(uri: Uri?): String? {
        if (uri == null) return null
        var fileName: String? = null
        val path = uri.path
        // Everything after the last '/' is the file name, for example "/my_images/JPEG_x_123.jpg"
        // gives "JPEG_x_123.jpg". A path without '/' gives null, and a null path throws here.
        val cut = path!!.lastIndexOf('/')
        if (cut != -1) {
            fileName = path.substring(cut + 1)
        }
        return fileName
    }

    fun copy(
        context: Context,
        srcUri: Uri?,
        dstFile: File?
    ) {
        try {
            // If the resolver gives no stream, the method returns without creating dstFile.
            val inputStream = context.contentResolver.openInputStream(srcUri!!) ?: return
            // FileOutputStream creates dstFile or truncates it if it already exists.
            val outputStream = FileOutputStream(dstFile)
            // Both streams are handed to IOUtils.copy, and they are closed only after it returns
            // normally.
            IOUtils.copy(inputStream, outputStream)
            inputStream.close()
            outputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            // This also catches the NullPointerException thrown when srcUri is null.
            e.printStackTrace()
        }
    }

    /**
     * postRotate turns the matrix about the origin, and createBitmap sizes the output to the
     * rotated bounds, so a 90-degree turn of 4000x3000 gives 3000x4000. Passing true smooths the
     * resampled pixels, and an OutOfMemoryError yields null instead of a bitmap.
     */
    private fun rotateImage(source: Bitmap, angle: Float): Bitmap? {
        val matrix = Matrix()
        matrix.postRotate(angle)
        var bitmap: Bitmap? = null
        try {
            bitmap = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        } catch (err: OutOfMemoryError) {
            err.printStackTrace()
        }
        return bitmap
    }
}
