/*
 * Shows a horizontally paged gallery of image paths passed in the launching intent, and lets the
 * user save the page on screen to the DCIM folder. onCreate reads the "position" and "images"
 * extras and builds a RecyclerView with a PagerSnapHelper. The adapter calls back into showImage
 * to load each page with Glide. Every snap target goes through onTargetSnapPosition, which keeps
 * currentPosition and the "n/total" title in step. The save action launches a coroutine that loads
 * the image again on the IO dispatcher and writes it as a PNG.
 */
package com.lanrolor.holosens.op.activity

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import cn.finalteam.galleryfinal.widget.zoonview.PhotoView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.lanrolor.holosens.op.AppApplication
import com.lanrolor.holosens.op.GlideApp
import com.lanrolor.holosens.op.R
import com.lanrolor.holosens.op.adapter.ImagePreviewAdapter
import com.lanrolor.holosens.op.webkit.resource.OBSUrl
import core.permission.Permission
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class ImagePreviewActivity : AppCompatActivity(), ImagePreviewAdapter.IViewHolderListener {

    /**
     * Paths or URLs from the intent; null when the "images" extra is absent, in which case
     * loadMaxSize creates no adapter.
     */
    private var images: Array<String>? = null
    /**
     * Index of the page on screen; the save action reads it, and onTargetSnapPosition changes it
     * only for positions inside the adapter's range.
     */
    private var currentPosition: Int = 0
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ImagePreviewAdapter
    /**
     * Last position reported to onTargetSnapPosition; it starts at NO_POSITION (-1), so the first
     * real report is never skipped.
     */
    private val snapPosition = AtomicInteger(RecyclerView.NO_POSITION)

    lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInt returns 0 for a missing "position", so the gallery then opens on the first image.
        intent.extras?.let {
            currentPosition = it.getInt("position")
            images = it.getStringArray("images")
        }
        setContentView(R.layout.activity_image_preview)

        recyclerView = findViewById(R.id.recyclerView)
        progressBar = findViewById<ProgressBar>(R.id.progressBar)

        val toolBar = findViewById<Toolbar>(R.id.toolBar)
        toolBar.title = ""
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<TextView>(R.id.title).text = ""
        findViewById<TextView>(R.id.actionView).setOnClickListener {
            val position = currentPosition
            val item = getImageItem(position)
            // getImageItem returns null for an out-of-range page, and isEmpty treats null and ""
            // alike, so nothing is saved.
            if (TextUtils.isEmpty(item)) {
                return@setOnClickListener
            }
            // lifecycleScope runs this on the main thread, so the progress bar and toast are
            // touched safely around the IO work inside savePhoto.
            lifecycleScope.launch {
                progressBar.visibility = View.VISIBLE
                val ts = savePhoto(item)
                AppApplication.toast(if (ts) "保存成功" else "保存失败")
                progressBar.visibility = View.GONE
            }
        }

        recyclerView.layoutManager = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)

        // findTargetSnapPosition runs when a fling starts, so the title changes before the scroll
        // settles; it may report NO_POSITION, which the range check later drops.
        val snapHelper = object : PagerSnapHelper() {
            override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
                return super.findTargetSnapPosition(layoutManager, velocityX, velocityY).also {
                    onTargetSnapPosition(it)
                }
            }
        }

        snapHelper.attachToRecyclerView(recyclerView)
        // Must run before onTargetSnapPosition, which reads adapter.itemCount.
        loadMaxSize()
        recyclerView.smoothScrollToPosition(currentPosition)
        // No fling has happened yet, so this call sets the title for the starting page.
        onTargetSnapPosition(currentPosition)
    }

    private fun onTargetSnapPosition(position: Int) {
        // getAndSet stores the new value and returns the old one, so repeated reports of the same
        // page do nothing.
        if (snapPosition.getAndSet(position) == position) return

        val currentPage = position + 1

        // Example: position 2 with 5 images gives currentPage 3 and the title "3/5"; a report of
        // -1 gives currentPage 0 and is ignored.
        if (currentPage >= 1 && currentPage <= adapter.itemCount) {
            currentPosition = position
            setTitle("$currentPage/${adapter.itemCount}")
        }
    }

    private fun loadMaxSize() {
        images?.let {
            // The adapter receives only the count and asks for each page through showImage, this
            // activity's IViewHolderListener method.
            adapter = ImagePreviewAdapter(it.size, this)
            recyclerView.adapter = adapter
        }
    }

    /**
     * Example: with 3 images, position 3 or -1 returns null, and position 2 returns the last path.
     */
    private fun getImageItem(position: Int): String? {
        val imageArray = images ?: return null
        if (position < 0) return null
        if (position < imageArray.size) {
            return imageArray[position]
        }
        return null
    }

    override fun showImage(position: Int, photoView: PhotoView) {
        getImageItem(position)?.let {
            if (!it.isNullOrEmpty()) {
                progressBar.visibility = View.VISIBLE
                // A string that parses as an HTTP(S) URL is wrapped in OBSUrl; any other string
                // goes to Glide unchanged. Disk caching is off, so each bind loads the image
                // again.
                GlideApp.with(this@ImagePreviewActivity)
                    .load(it.toHttpUrlOrNull()?.let { u -> OBSUrl(u) } ?: it)
                    .apply(RequestOptions.centerInsideTransform().diskCacheStrategy(DiskCacheStrategy.NONE))
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            progressBar.visibility = View.GONE
                            // Returning false lets Glide go on with its default handling of the
                            // target.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any,
                            target: Target<Drawable>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            progressBar.visibility = View.GONE
                            return false
                        }

                    })
                    .into(photoView)
            }
        }
    }

    /**
     * Returns true only when the image decodes to a BitmapDrawable and the file is written. A
     * denied permission, any other drawable type, a timeout or any exception gives false.
     */
    suspend fun savePhoto(path: String?): Boolean {
        return withContext(Dispatchers.IO) {
            val permission = Permission(this@ImagePreviewActivity)
            // A denial shows a toast and returns before any loading starts.
            if (!permission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AppApplication.toast("保存图片需要使用存储权限，请授权!")
                return@withContext false
            }

            try {
                val ss =
                    GlideApp.with(this@ImagePreviewActivity).load(path?.toHttpUrlOrNull()?.let { OBSUrl(it) }
                        ?: path)
                        .apply(RequestOptions.centerCropTransform().skipMemoryCache(true)).submit()
                // Blocks this IO thread for up to 30 seconds; a timeout throws, and the catch
                // below turns that into false.
                val de = ss.get(30, TimeUnit.SECONDS)
                if (de is BitmapDrawable) {
                    val defaultDir =
                        Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DCIM
                    // The name is the current time to the second as 14 digits, followed by ".png".
                    val fileName = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date()) + ".png"
                    val file = File(defaultDir, fileName)

                    // use closes the stream even if compress throws; PNG is lossless, so the
                    // quality value 100 has no effect.
                    FileOutputStream(file).use { o ->
                        de.bitmap.compress(Bitmap.CompressFormat.PNG, 100, o)
                    }
                    // Let the media scanner pick up the saved image
                    withContext(Dispatchers.Main) {
                        val uri = Uri.fromFile(file)
                        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
                    }
                    return@withContext true
                }
                return@withContext false
            } catch (e: Exception) {
                // The caller then shows the failure toast.
                return@withContext false
            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The Up arrow enabled in onCreate acts the same as the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> {

            }
        }
        return super.onOptionsItemSelected(item)
    }

}
