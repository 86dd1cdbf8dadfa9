/*
 * Lets a signed-in user compose a post with an optional photo or video and saves it in the
 * Firebase Realtime Database. onCreate wires up three things: the media chooser dialog, a live
 * listener that shows the user's name and avatar, and the post button. onActivityResult receives
 * the camera or gallery result. It stores the chosen file in filePath, sets postType and shows a
 * preview bitmap, and these fields are how the chosen media reaches the post button. When a file
 * is chosen it is uploaded to Firebase Storage first, and its download URL goes into the post
 * record; without a file, non-empty text is saved as a text post. Each post is written under a
 * pushed key, flagged in the author's and friends' postMetaData, and then the screen opens
 * DashBoardActivity and finishes.
 */
package com.calvalio.momsphere

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.OnProgressListener
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date

class CreatePostActivity : AppCompatActivity() {
    /**
     * Set only in onActivityResult, either to the camera's FileProvider URI or to a file URI built
     * from the gallery's DATA column. The post button uploads exactly this URI, so the preview
     * rotation applied to myBitmap never changes the uploaded bytes.
     */
    private var filePath: Uri? = null
    /**
     * Non-null only after "Take Photo" has created a temp file. Both gallery options reset it to
     * null, which is how request code 1 tells a camera result from a gallery pick.
     */
    var imageUri: Uri? = null
    var storageReference: StorageReference? = null
    /**
     * Preview bitmap only, decoded and then rotated per EXIF in onActivityResult; the post button
     * never reads it.
     */
    var myBitmap: Bitmap? = null
    /**
     * Holds "image" or "video", set in onActivityResult and read only by the media upload path;
     * the text-only path writes "text" directly.
     */
    var postType: String? = null
    val database = Firebase.database
    /**
     * Per-user nodes keyed by uid, holding username, profile_pic, postMetaData and
     * myFriendsMetaData as read and written below.
     */
    val myRef = database.getReference("user-iOS")
    /**
     * Post records, each stored under a key generated by push().
     */
    val myRefPost = database.getReference("user-post-iOS")
    /**
     * Assigned in onCreate before any listener reads currentUser; every later access assumes a
     * signed-in user, since currentUser!! throws otherwise.
     */
    private lateinit var auth: FirebaseAuth
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the keyboard closed when the screen opens, even though the layout contains an edit
        // field.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(R.layout.activity_create_post)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_back_blue)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        this.setTitle("Create post")
        // Must come before the user-details listener below, which reads auth.currentUser
        // immediately.
        auth = Firebase.auth
        var firebaseStorage: FirebaseStorage = FirebaseStorage.getInstance()
        storageReference = firebaseStorage.reference
        findViewById<ImageButton>(R.id.select_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Choices are matched by their text in onClick below, so renaming an entry here
                // needs the same change in that comparison.
                val items = arrayOf<CharSequence>(
                    "Take Photo",
                    "Choose from Gallery",
                    "Choose video from Gallery",
                    "Cancel"
                )
                val builder = AlertDialog.Builder(this@CreatePostActivity)
                builder.setTitle("Choose Photo")
                builder.setItems(items, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, item: Int) {
                        if (items[item] == "Take Photo") {
                            val intent =
                                Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            // createTempFile inserts random digits between the prefix and ".jpg",
                            // so two photos taken in the same second still get distinct files.
                            val timeStamp: String =
                                SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
                            val imageFileName = "JPEG_" + timeStamp + "_"
                            val storageDir: File? =
                                getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                            var image: File? = null
                            try {
                                image = File.createTempFile(
                                    imageFileName,  /* prefix */
                                    ".jpg",  /* suffix */
                                    storageDir /* directory */
                                )
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                            // The camera app writes its output into this content URI; the
                            // authority string has to match the FileProvider the app declares.
                            imageUri = FileProvider.getUriForFile(
                                this@CreatePostActivity,
                                "com.calvalio.momsphere.fileprovider",
                                image!!.absoluteFile
                            )
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                            // Request code 1 is shared with the gallery image pick;
                            // onActivityResult tells them apart by whether imageUri is set.
                            startActivityForResult(intent, 1)
                        } else if (items[item] == "Choose from Gallery") {
                            imageUri = null
                            val i = Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            )
                            startActivityForResult(i, 1)
                        } else if (items[item] == "Choose video from Gallery") {
                            imageUri = null
                            val i = Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            )
                            // Request code 2 marks a video pick and selects the thumbnail branch
                            // in onActivityResult.
                            startActivityForResult(i, 2)
                        } else if (items[item] == "Cancel") {
                            dialog!!.dismiss()
                        }
                    }
                })
                builder.show()
            }
        })
        //get user details
        myRef.child(auth.currentUser!!.uid).addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                findViewById<TextView>(R.id.txt_name).setText(
                    dataSnapshot.child("username").getValue(String::class.java).toString()
                )
                // The avatar is loaded only for a non-null, non-empty URL; otherwise the image
                // from the layout stays in place.
                if (dataSnapshot.child("profile_pic").getValue(String::class.java) != null
                    && dataSnapshot.child("profile_pic").getValue(String::class.java)
                        .toString() != ""
                ) {
                    Picasso.get().load(
                        dataSnapshot.child("profile_pic").getValue(String::class.java)
                            .toString()
                    ).resize(142, 142).placeholder(R.drawable.avatar)
                        .into(findViewById<CircleImageView>(R.id.profile_image))
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("Error", "Failed to read user", error.toException())
            }
        })

        findViewById<MaterialButton>(R.id.btn_post).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A chosen media file makes posting a two-step process, Storage upload first and
                // database record second; without a file only text can be posted.
                if (filePath != null) {
                    findViewById<ImageView>(R.id.post_image).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rel_prog).setVisibility(View.VISIBLE)
                    // The object name is the current millisecond count plus the extension from
                    // getMimeType. For example, a file ending in .jpg uploaded at 1234 ms is
                    // stored as postPics/1234.jpg.
                    val fileRef: StorageReference = storageReference!!.child(
                        "postPics/" + System.currentTimeMillis()
                            .toString() + "." + getMimeType(filePath!!)
                    )
                    // The success listener continues to the database write. The failure listener
                    // hides the progress overlay and shows the exception message.
                    fileRef.putFile(filePath!!)
                        .addOnSuccessListener(object : OnSuccessListener<UploadTask.TaskSnapshot> {
                            override fun onSuccess(taskSnapshot: UploadTask.TaskSnapshot?) {
                                findViewById<RelativeLayout>(R.id.rel_prog).setVisibility(View.GONE)

                                //getting image uri and converting into string
                                taskSnapshot!!.storage.downloadUrl.addOnSuccessListener(
                                    object : OnSuccessListener<Uri> {
                                        override fun onSuccess(uri: Uri?) {
                                            // push() creates a unique key on the client. That same
                                            // key becomes the post id and the entry name in every
                                            // postMetaData node written below.
                                            val key = myRefPost.push()
                                            // linkedMapOf keeps the fields in insertion order.
                                            // created_at and updated_at are whole seconds from
                                            // integer division, so 5999 ms becomes 5.
                                            val post = linkedMapOf(
                                                "id" to key.key,
                                                "parent_id" to auth.currentUser!!.uid.toString(),
                                                "post_image" to (uri.toString()),
                                                "post_title" to "",
                                                "post_desc" to findViewById<EditText>(R.id.edt_post).text.toString(),
                                                "deleted_at" to "",
                                                "comments" to "",
                                                "likes" to "",
                                                "post_type" to postType.toString(),
                                                "created_at" to System.currentTimeMillis() / 1000,
                                                "updated_at" to System.currentTimeMillis() / 1000
                                            )
                                            // The write is not awaited; the metadata writes and
                                            // the navigation below start without waiting for it to
                                            // finish.
                                            key.setValue(post)
                                            // The author's own entry is "1", while the loop below
                                            // writes "0" for each friend under the same post key.
                                            myRef.child(auth.currentUser!!.uid).child("postMetaData")
                                                .child(key.key!!).setValue("1")
                                            // This listener runs once, for the current friend
                                            // list, writing "0" under this post's key
                                            // for every friend listed.
                                            myRef.child(auth.currentUser!!.uid)
                                                .child("myFriendsMetaData")
                                                .addListenerForSingleValueEvent(object :
                                                    ValueEventListener {
                                                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                                                        for (userSnapshot in dataSnapshot.getChildren()) {
                                                            myRef.child(
                                                                userSnapshot.key.toString()
                                                            ).child("postMetaData")
                                                                .child(key.key!!).setValue("0")
                                                        }
                                                    }

                                                    override fun onCancelled(databaseError: DatabaseError) {
                                                        Log.e(
                                                            "Error",
                                                            "Failed to read user",
                                                            databaseError.toException()
                                                        )
                                                    }
                                                })
                                            // Clears the field and confirms the post, then
                                            // replaces this screen with DashBoardActivity;
                                            // finish() removes it from the back stack.
                                            findViewById<EditText>(R.id.edt_post).setText(null)
                                            Toast.makeText(
                                                this@CreatePostActivity,
                                                "Post successfully",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                            val intent = Intent(
                                                this@CreatePostActivity,
                                                DashBoardActivity::class.java
                                            )
                                            startActivity(intent)
                                            finish()
                                        }
                                    }
                                )

                            }
                        })
                        .addOnFailureListener(object : OnFailureListener {
                            override fun onFailure(e: Exception) {
                                // Only the overlay is hidden here; filePath keeps its value, so
                                // tapping post again retries the same file.
                                findViewById<RelativeLayout>(R.id.rel_prog).setVisibility(View.GONE)
                                Toast.makeText(
                                    getApplicationContext(),
                                    e.message,
                                    Toast.LENGTH_LONG
                                )
                                    .show()
                            }
                        })
                        .addOnProgressListener(object :
                            OnProgressListener<UploadTask.TaskSnapshot> {
                            override fun onProgress(taskSnapshot: UploadTask.TaskSnapshot) {
                                var progress =
                                    (100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount())

                            }
                        })
                } else {
                    // Text-only path: when the field is empty, the tap does nothing beyond hiding
                    // the preview.
                    findViewById<ImageView>(R.id.post_image).visibility = View.GONE
                    if (findViewById<EditText>(R.id.edt_post).text.length > 0) {
                        // Same record shape as the media path, but with an empty post_image and a
                        // fixed post_type of "text".
                        val key = myRefPost.push()
                        val post = linkedMapOf(
                            "id" to key.key,
                            "parent_id" to auth.currentUser!!.uid.toString(),
                            "post_image" to "",
                            "post_title" to "",
                            "post_desc" to findViewById<EditText>(R.id.edt_post).text.toString(),
                            "deleted_at" to "",
                            "comments" to "",
                            "likes" to "",
                            "post_type" to "text",
                            "created_at" to System.currentTimeMillis() / 1000,
                            "updated_at" to System.currentTimeMillis() / 1000
                        )
                        key.setValue(post)
                        myRef.child(auth.currentUser!!.uid).child("postMetaData")
                            .child(key.key!!).setValue("1")
                        // Mirrors the one-time friend fan-out of the media path, writing "0" under
                        // this post's key for each friend.
                        myRef.child(auth.currentUser!!.uid).child("myFriendsMetaData")
                            .addListenerForSingleValueEvent(object : ValueEventListener {
                                override fun onDataChange(dataSnapshot: DataSnapshot) {
                                    for (userSnapshot in dataSnapshot.getChildren()) {
                                        myRef.child(userSnapshot.key.toString())
                                            .child("postMetaData").child(key.key!!).setValue("0")
                                    }
                                }

                                override fun onCancelled(databaseError: DatabaseError) {
                                    Log.e(
                                        "Error",
                                        "Failed to read user",
                                        databaseError.toException()
                                    )
                                }
                            })
                        findViewById<EditText>(R.id.edt_post).setText(null)
                        Toast.makeText(
                            this@CreatePostActivity,
                            "Post successfully",
                            Toast.LENGTH_SHORT
                        ).show()
                        val intent =
                            Intent(this@CreatePostActivity, DashBoardActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                }
            }
        })
    }

    /**
     * Handles both request codes: 1 for a camera photo or gallery image, 2 for a gallery video.
     * Each successful branch sets postType, points filePath at the media to upload and shows a
     * preview bitmap.
     */
    override fun onActivityResult(
        requestCode: Int, resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or camera returns RESULT_CANCELED, so this skips everything and the current
        // preview, filePath and postType stay as they were.
        if (resultCode != RESULT_CANCELED) {
            // For code 1, a non-null imageUri means the camera wrote the photo to our temp file;
            // null means a gallery pick whose URI arrives in data.
            if (requestCode == 1 && resultCode == RESULT_OK) {
                postType = "image"
                if (imageUri != null) {
                    findViewById<ImageView>(R.id.post_image).visibility = View.VISIBLE
                    // The camera's content URI itself becomes the upload source; the copy made on
                    // the next line exists only to decode the preview from a real file path.
                    filePath = imageUri
                    // getFilePathFromURI copies the content to a file in the external storage root
                    // and returns its path. When no file name can be taken, toString turns the
                    // null result into the text "null".
                    val imagePath: String = getFilePathFromURI(
                        this@CreatePostActivity,
                        filePath
                    ).toString()
                    val image = File(imagePath)
                    if (image.exists()) {
                        val options =
                            BitmapFactory.Options()
                        // Decodes the whole file at full size with default options.
                        myBitmap = BitmapFactory.decodeFile(image.absolutePath, options)
                        try {
                            val exif: ExifInterface = ExifInterface(image.absolutePath)
                            // The tag tells how the stored pixels must be turned to display
                            // upright; when the tag is missing, ORIENTATION_UNDEFINED is returned
                            // and no rotation is applied.
                            val orientation = exif.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_UNDEFINED
                            )
                            // Only the three rotation values produce a new bitmap; NORMAL,
                            // UNDEFINED and the mirrored values keep the decoded bitmap unchanged.
                            myBitmap = when (orientation) {
                                ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(
                                    myBitmap!!,
                                    90f
                                )
                                ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(
                                    myBitmap!!,
                                    180f
                                )
                                ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(
                                    myBitmap!!,
                                    270f
                                )
                                ExifInterface.ORIENTATION_NORMAL -> myBitmap
                                else -> myBitmap
                            }
                            findViewById<ImageView>(R.id.post_image).setImageBitmap(myBitmap)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    } else {
                        System.out.println("File Not Found")
                    }
                } else {
                    findViewById<ImageView>(R.id.post_image).visibility = View.VISIBLE
                    // When no data or no URI comes back, the preview is made visible but keeps
                    // whatever bitmap it already showed.
                    val selectedImage = if (data == null) null else data.data
                    // The DATA column holds the file-system path of the media row, which is read
                    // as a string and opened as a File.
                    val projection = arrayOf(MediaStore.MediaColumns.DATA)
                    if (selectedImage != null) {
                        val cursor: Cursor? =
                            contentResolver.query(selectedImage, projection, null, null, null)
                        if (cursor != null) {
                            // Only the first row of the result is read.
                            cursor.moveToFirst()
                            val columnIndex: Int =
                                cursor.getColumnIndex(projection[0])
                            val picturePath: String = cursor.getString(columnIndex)
                            val image = File(picturePath)
                            if (image.exists()) {
                                // The gallery file itself becomes the upload source, wrapped as a
                                // file URI.
                                filePath = Uri.fromFile(image.absoluteFile)
                                val options: BitmapFactory.Options =
                                    BitmapFactory.Options()
                                myBitmap = BitmapFactory.decodeFile(image.absolutePath, options)
                                try {
                                    val exif: ExifInterface = ExifInterface(image.absolutePath)
                                    val orientation = exif.getAttributeInt(
                                        ExifInterface.TAG_ORIENTATION,
                                        ExifInterface.ORIENTATION_UNDEFINED
                                    )
                                    myBitmap = when (orientation) {
                                        ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(
                                            myBitmap!!,
                                            90f
                                        )
                                        ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(
                                            myBitmap!!,
                                            180f
                                        )
                                        ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(
                                            myBitmap!!,
                                            270f
                                        )
                                        ExifInterface.ORIENTATION_NORMAL -> myBitmap
                                        else -> myBitmap
                                    }
                                    findViewById<ImageView>(R.id.post_image).setImageBitmap(myBitmap)
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }

                            } else {
                                println("File Not Found")
                            }
                            cursor.close()
                            //picturePath contains the path of selected Image
                        }
                    }
                }
            } else if (requestCode == 2 && resultCode == RESULT_OK) {
                // From here on the post is treated as a video; the preview shows a frame rather
                // than the clip.
                postType = "video"
                findViewById<ImageView>(R.id.post_image).visibility = View.VISIBLE
                val selectedVideo = if (data == null) null else data.data
                val projection = arrayOf(MediaStore.MediaColumns.DATA)
                if (selectedVideo != null) {
                    val cursor: Cursor? =
                        contentResolver.query(selectedVideo, projection, null, null, null)
                    if (cursor != null) {
                        cursor.moveToFirst()
                        val videoPath: String = cursor.getString(cursor.getColumnIndex(projection[0]))
                        val image = File(videoPath)
                        if (image.exists()) {
                            filePath = Uri.fromFile(image.absoluteFile)
                            val options: BitmapFactory.Options =
                                BitmapFactory.Options()
                            // MINI_KIND asks for a small frame thumbnail; a null thumbnail makes
                            // the !! throw here.
                            myBitmap =
                                ThumbnailUtils.createVideoThumbnail(
                                    image.absolutePath,
                                    MediaStore.Images.Thumbnails.MINI_KIND
                                )!!
                            try {
                                val exif: ExifInterface = ExifInterface(image.absolutePath)
                                val orientation = exif.getAttributeInt(
                                    ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_UNDEFINED
                                )
                                myBitmap = when (orientation) {
                                    ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(
                                        myBitmap!!,
                                        90f
                                    )
                                    ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(
                                        myBitmap!!,
                                        180f
                                    )
                                    ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(
                                        myBitmap!!,
                                        270f
                                    )
                                    ExifInterface.ORIENTATION_NORMAL -> myBitmap
                                    else -> myBitmap
                                }
                                findViewById<ImageView>(R.id.post_image).setImageBitmap(myBitmap)
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        } else {
                            println("File Not Found")
                        }
                        cursor.close()
                    }
                }
            } else {
                // Reached for an unknown request code or a result code other than OK. It hides the
                // preview but leaves filePath and postType unchanged.
                findViewById<ImageView>(R.id.post_image).visibility = View.GONE
            }
        }
    }

    fun getMimeType(url: Uri): String {
        return MimeTypeMap.getFileExtensionFromUrl(url.toString())
    }

    /**
     * Copies the URI's content to a file named after its last path segment in the external storage
     * root and returns that file's absolute path, or null when no name is found. The path is
     * returned even when copying failed, so the caller's exists() check is what reveals a missing
     * file.
     */
    fun getFilePathFromURI(context: Context, contentUri: Uri?): String? {
        //copy file and send new file path
        val fileName = getFileName(contentUri)
        if (!TextUtils.isEmpty(fileName)) {
            val copyFile: File =
                File(Environment.getExternalStorageDirectory().path + File.separator + fileName)
            copy(context, contentUri, copyFile)
            return copyFile.getAbsolutePath()
        }
        return null
    }

    /**
     * Takes the text after the last '/' of the URI path, so "/images/a.jpg" gives "a.jpg". A path
     * with no '/' gives null, and a URI whose path is null throws at path!!.
     */
    fun getFileName(uri: Uri?): String? {
        if (uri == null) return null
        var fileName: String? = null
        val path = uri.path //path = /mnt/sdcard/FileName.mp3
        val cut = path!!.lastIndexOf('/')
        if (cut != -1) {
            fileName = path.substring(cut + 1)
        }
        return fileName
    }

    /**
     * Streams the URI content into dstFile. A null input stream returns before dstFile is created,
     * and any exception is printed and swallowed, so the caller sees no error.
     */
    fun copy(context: Context, srcUri: Uri?, dstFile: File?) {
        try {
            val inputStream: InputStream = context.getContentResolver().openInputStream(srcUri!!)
                ?: return
            // FileOutputStream creates dstFile, or truncates it if a file with that name already
            // exists.
            val outputStream: OutputStream = FileOutputStream(dstFile)
            IOUtils.copy(inputStream, outputStream)
            inputStream.close()
            outputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a new filtered bitmap turned by angle degrees; createBitmap sizes the result to the
     * rotated bounds, so 90 degrees on a 4000x3000 bitmap gives 3000x4000. Running out of memory
     * yields null, which then becomes the preview bitmap.
     */
    private fun rotateImage(source: Bitmap, angle: Float): Bitmap? {
        var bitmap: Bitmap? = null
        val matrix = Matrix()
        matrix.postRotate(angle)
        try {
            bitmap = Bitmap.createBitmap(
                source, 0, 0, source.width, source.height,
                matrix, true
            )
        } catch (err: OutOfMemoryError) {
            err.printStackTrace()
        }
        return bitmap
    }
}
