/*
 * Shows an image for drawing on and reports the edited result to a JavaScriptBridge. onCreate
 * reads the DoodleParams from the arguments. onViewCreated loads the image with Glide on an IO
 * coroutine. lazyLoad then builds a DoodleViewWrapper on the main thread and connects it to a
 * gesture listener that tracks the selected item. Tool buttons go through onClick, which does
 * nothing but close the dialog until that view exists. The wrapper's overrides keep the per-pen
 * sizes in mPenSizeMap, the selected item and the mosaic buttons in step with the doodle's pen,
 * size and color. setResult only stores a code and intent, which finish later delivers to the
 * bridge under DOODLE_REQUEST before dismissing.
 */
package com.lanrolor.holosens.op.activity

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import cn.hzw.doodle.DoodleColor
import cn.hzw.doodle.DoodleOnTouchGestureListener
import cn.hzw.doodle.DoodleParams
import cn.hzw.doodle.DoodlePath
import cn.hzw.doodle.DoodlePen
import cn.hzw.doodle.DoodleShape
import cn.hzw.doodle.DoodleTouchDetector
import cn.hzw.doodle.DoodleView
import cn.hzw.doodle.IDoodleListener
import cn.hzw.doodle.core.IDoodle
import cn.hzw.doodle.core.IDoodleColor
import cn.hzw.doodle.core.IDoodlePen
import cn.hzw.doodle.core.IDoodleSelectableItem
import cn.hzw.doodle.core.IDoodleTouchDetector
import cn.hzw.doodle.dialog.DialogController
import com.bumptech.glide.request.RequestOptions
import com.lanrolor.holosens.op.GlideApp
import com.lanrolor.holosens.op.R
import com.lanrolor.holosens.op.toast
import com.lanrolor.holosens.op.webkit.JavaScriptBridge
import com.lanrolor.holosens.op.webkit.resource.OBSUrl
import java.io.File
import java.io.FileOutputStream
import java.util.HashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.internal.closeQuietly

/**
 * The fragment is its own CoroutineScope, so the bare launch in onViewCreated runs in the
 * fragment's lifecycle scope and is cancelled along with it.
 */
class XDoodleDialogFragment : DialogFragment(), CoroutineScope, View.OnClickListener {
    companion object {
        /**
         * Key for the DoodleParams parcelable, used both for the fragment arguments and for the
         * saved state.
         */
        const val KEY_PARAMS = "key_doodle_params"
        /**
         * Extra key in the result intent that carries the absolute path of the saved JPEG.
         */
        const val KEY_IMAGE_PATH = "key_image_path"
        /**
         * Result code held until setResult replaces it, so finish reports this value for a failed
         * load, a failed save or a back press before saving.
         */
        const val RESULT_ERROR = -111

        //文字涂鸦模式时，默认文字大小
        const val DEFAULT_TEXT_SIZE = 18

        //贴图模式时，默认贴图大小
        const val DEFAULT_BITMAP_SIZE = 80

        //复制模式时，默认复制大小
        const val DEFAULT_COPY_SIZE = 20

        //默认马赛克大小
        const val DEFAULT_MOSAIC_SIZE = 20
    }

    /**
     * The three mosaic level buttons are cached so that DoodleViewWrapper.setColor can click the
     * one that matches a color's level.
     */
    private var btn_mosaic_level1: View? = null
    private var btn_mosaic_level2: View? = null
    private var btn_mosaic_level3: View? = null
    /**
     * Taken from lifecycleScope when the fragment is constructed, so coroutines started here are
     * cancelled when the fragment's lifecycle is destroyed.
     */
    override val coroutineContext: CoroutineContext = lifecycleScope.coroutineContext
    /**
     * mDoodleView and mDoodle point to the same DoodleViewWrapper once lazyLoad runs; both stay
     * null until the image has loaded.
     */
    var mDoodleView: DoodleView? = null
    var mDoodle: IDoodle? = null
    private var mDoodleContainer: FrameLayout? = null
    var btn_zoomer: View? = null
    /**
     * -1 means no mosaic level has been picked yet. The level buttons set it to 5, 20 or 50, and
     * setColor compares against it so it does not click a button again.
     */
    private var mMosaicLevel = -1
    var mDoodleParams: DoodleParams? = null
    /**
     * Last size used by each pen. onReady seeds it, and DoodleViewWrapper.setPen updates it on
     * every pen switch made while nothing is selected.
     */
    val mPenSizeMap: HashMap<IDoodlePen, Float> = HashMap()
    var mTouchGestureListener: DoodleOnTouchGestureListener? = null
    private var mRotateAnimator: ValueAnimator? = null
    var mJavaScriptBridge: JavaScriptBridge? = null
    private var mResultCode: Int = RESULT_ERROR
    private var mResultIntent: Intent? = null

    /**
     * Writes the current params under KEY_PARAMS, the same key onCreate reads from the arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_PARAMS, mDoodleParams)
    }

    /**
     * Prefers params that are already set and falls back to the arguments. A missing params object
     * or image path dismisses the dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set before the dialog is created, which is why it happens here
        // rather than in onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.Theme_holosens_chainstores_doodle)
        if (mDoodleParams == null) {
            mDoodleParams = arguments?.getParcelable(KEY_PARAMS)
        }
        if (mDoodleParams == null) {
            dismiss()
            return
        }
        if (mDoodleParams!!.mImagePath == null) {
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_frament_doodle, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mDoodleContainer = view.findViewById(R.id.doodle_container)

        // A long press on undo asks to clear everything. If a dialog interceptor is registered and
        // returns true from onShow, the interceptor handles it. Otherwise the built-in confirm
        // dialog clears the doodle on enter. Returning true consumes the long press, so the plain
        // click that would undo does not also fire.
        view.findViewById<View>(R.id.btn_undo).setOnLongClickListener {
            if (DoodleParams.getDialogInterceptor() == null ||
                !DoodleParams.getDialogInterceptor().onShow(
                    activity,
                    mDoodle,
                    DoodleParams.DialogType.CLEAR_ALL
                )) {
                DialogController.showEnterCancelDialog(
                    activity,
                    getString(R.string.doodle_clear_screen),
                    getString(R.string.doodle_cant_undo_after_clearing),
                    { _: View? ->
                        mDoodle?.clear()
                    }, null
                )
            }
            true
        }

        //默认选中画笔
        selectView(view.findViewById(R.id.btn_pen_hand))
        btn_zoomer = view.findViewById(R.id.btn_zoomer)
        btn_mosaic_level1 = view.findViewById(R.id.btn_mosaic_level1)
        btn_mosaic_level2 = view.findViewById(R.id.btn_mosaic_level2)
        btn_mosaic_level3 = view.findViewById(R.id.btn_mosaic_level3)

        mDoodleParams?.let { params ->
            params.mImagePath?.let { imagePath ->
                launch(Dispatchers.IO) {
                    // If the path parses as an HTTP(S) URL it is wrapped in OBSUrl; otherwise the
                    // raw string goes to Glide, so a file path like "/sdcard/a.jpg" (no URL) loads
                    // as is. The memory cache is skipped and the request asks for 1280x720.
                    val target = GlideApp.with(this@XDoodleDialogFragment)
                            .asBitmap()
                            .load(imagePath.toHttpUrlOrNull()?.let { OBSUrl(it) } ?: imagePath)
                            .apply(RequestOptions.noAnimation().skipMemoryCache(true))
                            .submit(1280, 720)
                    // Blocks this IO thread for up to 30 seconds. A timeout or failed load closes
                    // the dialog with the error result instead of reaching lazyLoad.
                    val resource: Bitmap = try {
                        target.get(30, TimeUnit.SECONDS)
                    } catch (e: Exception) {
                        withContext(Dispatchers.Main) { finish() }
                        return@launch
                    }
                    // lazyLoad switches to the main thread itself, so calling it from this IO
                    // coroutine is fine.
                    lazyLoad(resource)
                }
            }
        }

        // Sends these toolbar buttons to onClick, which dispatches on the view id.
        view.findViewById<View>(R.id.doodle_btn_back).setOnClickListener(this)
        view.findViewById<View>(R.id.doodle_btn_finish).setOnClickListener(this)
        view.findViewById<View>(R.id.btn_pen_hand).setOnClickListener(this)
        view.findViewById<View>(R.id.btn_holl_rect).setOnClickListener(this)
        view.findViewById<View>(R.id.btn_holl_circle).setOnClickListener(this)
        view.findViewById<View>(R.id.btn_undo).setOnClickListener(this)
        view.findViewById<View>(R.id.btn_clear).setOnClickListener(this)
    }

    /**
     * Asks the media scanner to index the saved file so that gallery apps can list it. Any
     * exception is swallowed so that a scan failure cannot stop the save from finishing.
     */
    internal fun notifyMediaScannerConnection(path: String) {
        try {
            MediaScannerConnection.scanFile(this.context, arrayOf(path), null, null)
        } catch (ignore: Exception) {
        }
    }

    /**
     * Runs entirely on the main thread. It creates the wrapper (which also assigns mDoodle), then
     * the gesture listener, then the touch detector, and only then adds the view to the container.
     * onReady reads mTouchGestureListener with !!, and that field is assigned later in this same
     * block.
     */
    private suspend fun lazyLoad(resource: Bitmap) {
        withContext(Dispatchers.Main) {
            mDoodleView = DoodleViewWrapper(
                    activity, resource, mDoodleParams!!.mOptimizeDrawing,
                    object : IDoodleListener {
                override fun onReady(doodle: IDoodle) {
                    // A positive unit size is scaled by the doodle's unit size; for example, 2
                    // with a unitSize of 3 gives 6.
                    val size: Float = if (mDoodleParams!!.mPaintUnitSize > 0) {
                        mDoodleParams!!.mPaintUnitSize *
                                mDoodle!!.unitSize
                    } else {
                        0f
                    }
                    // Priority order: the unit-based size, then a positive pixel size from the
                    // params, otherwise the doodle's own default size.
                    mDoodle!!.size =
                            if (size > 0) size else if (mDoodleParams!!.mPaintPixelSize > 0) mDoodleParams!!.mPaintPixelSize else mDoodle!!.size
                    mDoodle!!.pen = DoodlePen.BRUSH
                    mDoodle!!.shape = DoodleShape.HAND_WRITE
                    mDoodle!!.color = DoodleColor(mDoodleParams!!.mPaintColor)
                    // A zoomer scale of zero or less hides the zoomer button.
                    if (mDoodleParams!!.mZoomerScale <= 0) {
                            btn_zoomer?.visibility = View.GONE
                        }
                    mDoodle!!.zoomerScale = mDoodleParams!!.mZoomerScale
                    mTouchGestureListener!!.setSupportScaleItem(mDoodleParams!!.mSupportScaleItem)
                    // Brush and eraser start at the current size, and the other pens start at
                    // multiples of unitSize. With a unitSize of 2, that gives mosaic 40, copy 40,
                    // text 36 and bitmap 160.
                    mPenSizeMap[DoodlePen.BRUSH] = mDoodle!!.size
                    mPenSizeMap[DoodlePen.MOSAIC] = mDoodle!!.unitSize *
                            DEFAULT_MOSAIC_SIZE
                    mPenSizeMap[DoodlePen.COPY] = mDoodle!!.unitSize *
                            DEFAULT_COPY_SIZE
                    mPenSizeMap[DoodlePen.ERASER] = mDoodle!!.size
                    mPenSizeMap[DoodlePen.TEXT] = mDoodle!!.unitSize *
                            DEFAULT_TEXT_SIZE
                    mPenSizeMap[DoodlePen.BITMAP] = mDoodle!!.unitSize *
                            DEFAULT_BITMAP_SIZE
                }

                // Picks the output file in one of three ways. An empty save path gives
                // "Doodle/<millis>.jpg" under the app's external Pictures directory. A directory
                // path gives "<mSavePath>/<millis>.jpg". Any other path is used as the file
                // itself, with its parent as the directory.
                override fun onSaved(doodle: IDoodle, bitmap: Bitmap, callback: Runnable) {
                    val mSavePath = mDoodleParams!!.mSavePath
                    val mSavePathIsDir = mDoodleParams!!.mSavePathIsDir
                    val dir: File?
                    var file: File
                    if (TextUtils.isEmpty(mSavePath)) {
                        dir = File(context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Doodle")
                        file = File(dir, "${System.currentTimeMillis()}.jpg")
                    } else if (mSavePathIsDir) {
                        dir = File(mSavePath)
                        file = File(dir, "${System.currentTimeMillis()}.jpg")
                    } else {
                        file = File(mSavePath)
                        dir = file.parentFile
                    }

                    // Creates any missing directories; its result is not checked, so an existing
                    // directory simply passes through.
                    dir!!.mkdirs()

                    var fos: FileOutputStream? = null
                    try {
                        fos = FileOutputStream(file)
                        // Writes the bitmap as a JPEG at quality 95.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos)

                        notifyMediaScannerConnection(file.absolutePath)
                        val resultIntent = Intent().also {
                            it.putExtra(KEY_IMAGE_PATH, file.absolutePath)
                        }
                        // On success the result carries the file path under KEY_IMAGE_PATH, and
                        // finish delivers it and closes the dialog.
                        setResult(Activity.RESULT_OK, resultIntent)
                        finish()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Any exception while writing ends in an error result and closes the
                        // dialog.
                        onError(-2, e.message)
                    } finally {
                        // Closes the stream whether or not compress or the steps after it threw.
                        fos?.closeQuietly()
                    }
                }

                // Stores RESULT_ERROR with no intent, then delivers it through finish.
                fun onError(i: Int, msg: String?) {
                    setResult(RESULT_ERROR, null)
                    finish()
                }
            }).also {
                // From here on, mDoodle and mDoodleView refer to this same wrapper object.
                mDoodle = it
            }
            // On selection, the current pen, color and size are saved, but only if nothing is
            // saved yet, so moving from one item to another keeps the original values. Edit mode
            // is then turned on and the item's own pen, color and size are loaded, so the controls
            // act on that item. On deselection, and only when no item is left selected, the saved
            // values are restored and cleared.
            mTouchGestureListener = object : DoodleOnTouchGestureListener(
                    mDoodleView,
                    object : DoodleOnTouchGestureListener.ISelectionListener {
                        var mLastPen: IDoodlePen? = null
                        var mLastColor: IDoodleColor? = null
                        var mSize: Float? = null
                        override fun onSelectedItem(
                            doodle: IDoodle,
                            selectableItem: IDoodleSelectableItem,
                            selected: Boolean
                        ) {
                            if (selected) {
                                if (mLastPen == null) {
                                    mLastPen = mDoodle!!.pen
                                }
                                if (mLastColor == null) {
                                    mLastColor = mDoodle!!.color
                                }
                                if (mSize == null) {
                                    mSize = mDoodle!!.size
                                }
                                // Turning edit mode on lets the wrapper remember the
                                // drawable-outside setting and allow drawing outside the image.
                                mDoodleView!!.isEditMode = true
                                mDoodle!!.pen = selectableItem.pen
                                mDoodle!!.color = selectableItem.color
                                mDoodle!!.size = selectableItem.size
                            } else {
                                // If another item is still selected, the restore is skipped so the
                                // saved values stay for the later deselection.
                                if (mTouchGestureListener!!.selectedItem == null) {
                                    if (mLastPen != null) {
                                        mDoodle!!.pen = mLastPen
                                        mLastPen = null
                                    }
                                    if (mLastColor != null) {
                                        mDoodle!!.color = mLastColor
                                        mLastColor = null
                                    }
                                    if (mSize != null) {
                                        mDoodle!!.size = mSize!!
                                        mSize = null
                                    }
                                }
                            }
                        }

                        // The body is empty, so no item is created when this is called.
                        override fun onCreateSelectableItem(
                            doodle: IDoodle,
                            x: Float,
                            y: Float
                        ) {
                        }
                    }) {
                    override fun setSupportScaleItem(supportScaleItem: Boolean) {
                        super.setSupportScaleItem(supportScaleItem)
                    }
                }
            // Routes touch gestures on the view to mTouchGestureListener.
            mDoodleView!!.setDefaultTouchDetector(
                DoodleTouchDetector(
                    activity,
                    mTouchGestureListener
                )
            )
            // This is the base drawable-outside setting; entering edit mode overrides it and
            // leaving edit mode restores it.
            mDoodle!!.setIsDrawableOutside(mDoodleParams!!.mIsDrawableOutside)
            mDoodleContainer!!.addView(
                mDoodleView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            mDoodle!!.doodleMinScale = mDoodleParams!!.mMinScale
            mDoodle!!.doodleMaxScale = mDoodleParams!!.mMaxScale
        }
    }

    /**
     * 画笔是否可以改变颜色
     */
    private fun canChangeColor(pen: IDoodlePen): Boolean {
        // Returns false for the eraser, bitmap, copy and mosaic pens. setColor uses it to decide
        // whether a selected item takes on a new color.
        return pen != DoodlePen.ERASER && pen != DoodlePen.BITMAP && pen != DoodlePen.COPY && pen != DoodlePen.MOSAIC
    }

    /**
     * Holds the one highlighted tool button. selectView swaps in the new view and un-highlights
     * the previous one unless it is the same view; for example, tapping the rectangle after the
     * pen clears the pen button.
     */
    private val lastViewReference = AtomicReference<View>()
    private fun selectView(v: View?) {
        if (v == null) {
            return
        }
        val lastView = lastViewReference.getAndSet(v)
        lastView?.let {
            if (it !== v) {
                it.isSelected = false
            }
        }
        v.isSelected = true
    }

    /**
     * Dispatches on the id of the tapped view. Pen and color changes go through the wrapper's
     * overrides, so they also update the selected item and the stored per-pen sizes.
     */
    override fun onClick(v: View) {
        // Until the image has loaded there is no doodle: back closes the dialog, other taps do nothing.
        if (mDoodle == null) {
            if (v.id == R.id.doodle_btn_back) finish()
            return
        }
        if (v.id == R.id.btn_clear) {
            mDoodle!!.clear()
        } else if (v.id == R.id.btn_pen_hand) {
            //画笔
            selectView(v)
            // Setting the pen makes the wrapper's setPen store the old pen's size and restore the
            // brush's stored size.
            mDoodle!!.pen = DoodlePen.BRUSH
            mDoodle!!.shape = DoodleShape.HAND_WRITE
        } else if (v.id == R.id.btn_pen_mosaic) {
            //马赛克
            mDoodle!!.pen = DoodlePen.MOSAIC
        } else if (v.id == R.id.btn_pen_copy) {
            //复制
            mDoodle!!.pen = DoodlePen.COPY
        } else if (v.id == R.id.btn_pen_eraser) {
            //橡皮檫
            mDoodle!!.pen = DoodlePen.ERASER
        } else if (v.id == R.id.btn_pen_text) {
            //文字
            mDoodle!!.pen = DoodlePen.TEXT
        } else if (v.id == R.id.btn_pen_bitmap) {
            //添加贴图
            mDoodle!!.pen = DoodlePen.BITMAP
        } else if (v.id == R.id.doodle_btn_brush_edit) {
            //进入编辑图片模式
            mDoodleView!!.isEditMode = !mDoodleView!!.isEditMode
        } else if (v.id == R.id.btn_undo) {
            //撤消
            mDoodle!!.undo()
        } else if (v.id == R.id.btn_zoomer) {
            //放大镜功能
            mDoodleView!!.enableZoomer(!mDoodleView!!.isEnableZoomer)
        } else if (v.id == R.id.doodle_btn_hide_panel) {
            //隐藏顶部工具栏
            v.isSelected = !v.isSelected
        } else if (v.id == R.id.doodle_btn_finish) {
            mDoodle!!.save()
        } else if (v.id == R.id.doodle_btn_back) {
            // With no items drawn, back closes at once with the stored result. Otherwise an
            // interceptor may take over the save prompt. If none does, the dialog's two choices
            // either save (onSaved then finishes) or close without saving.
            if (mDoodle!!.allItem == null || mDoodle!!.itemCount == 0) {
                finish()
            } else {
                if (DoodleParams.getDialogInterceptor() != null && DoodleParams.getDialogInterceptor().onShow(
                        activity, mDoodle, DoodleParams.DialogType.SAVE
                    )) {
                    return
                }
                DialogController.showMsgDialog(
                    activity, getString(R.string.doodle_saving_picture), null,
                    getString(R.string.doodle_cancel), getString(R.string.doodle_save),
                    { _: View? -> mDoodle!!.save() }
                ) { _: View? -> finish() }
            }
        } else if (v.id == R.id.doodle_btn_rotate) {
            //旋转图片
            if (mRotateAnimator == null) {
                // The animator is created once and reused. It animates integer degrees over 250 ms
                // and writes each frame to doodleRotation.
                mRotateAnimator = ValueAnimator()
                mRotateAnimator!!.addUpdateListener { animation: ValueAnimator ->
                    val value = animation.animatedValue as Int
                    mDoodle!!.doodleRotation = value
                }
                mRotateAnimator!!.duration = 250
            }
            // Taps while a turn is still running are ignored, so rotation always moves in whole
            // steps of 90 from the starting angle, e.g. 0 to 90, then 90 to 180.
            if (mRotateAnimator!!.isRunning) {
                return
            }
            mRotateAnimator!!.setIntValues(
                mDoodle!!.doodleRotation,
                mDoodle!!.doodleRotation + 90
            )
            mRotateAnimator!!.start()
        } else if (v.id == R.id.doodle_selectable_remove) {
            // Removes the selected item, then clears the selection so that nothing refers to the
            // removed item.
            mDoodle!!.removeItem(mTouchGestureListener!!.selectedItem)
            mTouchGestureListener!!.selectedItem = null
        } else if (v.id == R.id.doodle_selectable_top) {
            mDoodle!!.topItem(mTouchGestureListener!!.selectedItem)
        } else if (v.id == R.id.doodle_selectable_bottom) {
            mDoodle!!.bottomItem(mTouchGestureListener!!.selectedItem)
        } else if (v.id == R.id.btn_hand_write) {
            //手写
            mDoodle!!.shape = DoodleShape.HAND_WRITE
        } else if (v.id == R.id.btn_arrow) {
            //箭头
            mDoodle!!.shape = DoodleShape.ARROW
        } else if (v.id == R.id.btn_line) {
            //直线
            mDoodle!!.shape = DoodleShape.LINE
        } else if (v.id == R.id.btn_holl_circle) {
            //空心圆
            selectView(v)
            mDoodle!!.shape = DoodleShape.HOLLOW_CIRCLE
        } else if (v.id == R.id.btn_fill_circle) {
            //实心圆
            mDoodle!!.shape = DoodleShape.FILL_CIRCLE
        } else if (v.id == R.id.btn_holl_rect) {
            //空心矩形
            selectView(v)
            mDoodle!!.shape = DoodleShape.HOLLOW_RECT
        } else if (v.id == R.id.btn_fill_rect) {
            //实心矩形
            mDoodle!!.shape = DoodleShape.FILL_RECT
        } else if (v.id == R.id.btn_mosaic_level1) {
            //马赛克级别1
            if (v.isSelected) {
                return
            }
            // The level is stored before the color is set, so that the level check in setColor
            // compares against the new level.
            mMosaicLevel = 5
            mDoodle!!.color = DoodlePath.getMosaicColor(
                mDoodle,
                mMosaicLevel
            )
            v.isSelected = true
            if (mTouchGestureListener!!.selectedItem != null) {
                // A selected item gets a copy of the color, so later changes to the doodle's color
                // do not affect the item.
                mTouchGestureListener!!.selectedItem.color = mDoodle!!.color.copy()
            }
        } else if (v.id == R.id.btn_mosaic_level2) {
            //马赛克级别2
            if (v.isSelected) {
                return
            }
            // Same steps as level 1, with level 20.
            mMosaicLevel = 20
            mDoodle!!.color = DoodlePath.getMosaicColor(
                mDoodle,
                mMosaicLevel
            )
            v.isSelected = true
            if (mTouchGestureListener!!.selectedItem != null) {
                mTouchGestureListener!!.selectedItem.color = mDoodle!!.color.copy()
            }
        } else if (v.id == R.id.btn_mosaic_level3) {
            if (v.isSelected) {
                return
            }
            // Same steps as level 1, with level 50.
            mMosaicLevel = 50
            mDoodle!!.color = DoodlePath.getMosaicColor(
                mDoodle,
                mMosaicLevel
            )
            v.isSelected = true
            if (mTouchGestureListener!!.selectedItem != null) {
                mTouchGestureListener!!.selectedItem.color = mDoodle!!.color.copy()
            }
        }
    }

    /**
     * Only stores the code and intent; nothing is delivered until finish runs.
     */
    fun setResult(resultCode: Int, intent: Intent?) {
        mResultCode = resultCode
        mResultIntent = intent
    }

    /**
     * Delivers the stored result to the bridge, if one is set, under DOODLE_REQUEST, then
     * dismisses the dialog.
     */
    fun finish() {
        mJavaScriptBridge?.onActivityResult(JavaScriptBridge.DOODLE_REQUEST, mResultCode, mResultIntent)
        dismiss()
    }

    /**
     * Extends DoodleView so that changes to the pen, size, color, zoomer, undo, clear and edit
     * mode also update the selected item, the per-pen sizes and the tool buttons.
     */
    private inner class DoodleViewWrapper(
        context: Context?, bitmap: Bitmap, optimizeDrawing: Boolean,
        listener: IDoodleListener, defaultDetector: IDoodleTouchDetector? = null
    ) : DoodleView(context, bitmap, optimizeDrawing, listener, defaultDetector) {

        /**
         * The drawable-outside setting saved when edit mode is entered; it stays null until the
         * first time.
         */
        var mLastIsDrawableOutside: Boolean? = null

        /**
         * The old pen is read before the call to super. Only while nothing is selected is the
         * current size stored for the old pen and the new pen's stored size applied. For example,
         * brush at 6 switching to mosaic stores BRUSH=6 and sets the size to the stored mosaic
         * size.
         */
        override fun setPen(pen: IDoodlePen) {
            val oldPen = this.pen
            super.setPen(pen)
            if (mTouchGestureListener!!.selectedItem == null) {
                mPenSizeMap[oldPen] = size
                val size = mPenSizeMap[pen]
                if (size != null) {
                    // This goes through setSize, which leaves items alone here because nothing is
                    // selected.
                    mDoodle!!.size = size
                }
            }
        }

        /**
         * Pushes the new size onto the selected item, so size controls resize that item.
         */
        override fun setSize(paintSize: Float) {
            super.setSize(paintSize)
            if (mTouchGestureListener!!.selectedItem != null) {
                mTouchGestureListener!!.selectedItem.size = size
            }
        }

        /**
         * The pen is read before the call to super. For pens that can change color, a copy of the
         * new color goes to the selected item. For the mosaic pen, a color whose level is 5, 20 or
         * 50 and differs from mMosaicLevel clicks the matching level button, so the button and
         * mMosaicLevel follow it; other levels are ignored.
         */
        override fun setColor(color: IDoodleColor) {
            val pen = this.pen
            super.setColor(color)
            if (color is DoodleColor) {
                if (this@XDoodleDialogFragment.canChangeColor(pen)) {
                    if (mTouchGestureListener!!.selectedItem != null) {
                        mTouchGestureListener!!.selectedItem.color = this.color.copy()
                    }
                }
            }

            if (color is DoodleColor) {
                if (pen == DoodlePen.MOSAIC) {
                    if (color.level != mMosaicLevel) {
                        when (color.level) {
                            5 -> {
                                btn_mosaic_level1?.performClick()
                            }
                            20 -> {
                                btn_mosaic_level2?.performClick()
                            }
                            50 -> {
                                btn_mosaic_level3?.performClick()
                            }
                        }
                    }

                }
            }
        }

        /**
         * Keeps the zoomer button's selected state in step and shows the zoom scale, prefixed with
         * "x", when the zoomer turns on.
         */
        override fun enableZoomer(enable: Boolean) {
            super.enableZoomer(enable)
            btn_zoomer?.isSelected = enable
            if (enable) {
                toast("x${mDoodleParams!!.mZoomerScale}")
            }
        }

        /**
         * Clears the selection before undoing, so the undone item does not stay selected.
         */
        override fun undo(): Boolean {
            mTouchGestureListener!!.selectedItem = null
            return super.undo()
        }

        override fun clear() {
            super.clear()
            // Clears the selection after clearing, since every item has been removed.
            mTouchGestureListener!!.selectedItem = null
        }

        /**
         * Does nothing if the mode is unchanged, so the saved drawable-outside value is not
         * overwritten. Entering saves that value and allows drawing outside the image. Leaving
         * restores it, recentres the view and reapplies the current pen when nothing is selected,
         * which resyncs its stored size. Leaving then clears any selection.
         */
        override fun setEditMode(editMode: Boolean) {
            if (editMode == isEditMode) {
                return
            }
            super.setEditMode(editMode)
            if (editMode) {
                mLastIsDrawableOutside = mDoodle!!.isDrawableOutside
                mDoodle!!.setIsDrawableOutside(true)
            } else {
                if (mLastIsDrawableOutside != null) {
                    mDoodle!!.setIsDrawableOutside(mLastIsDrawableOutside!!)
                }
                mTouchGestureListener!!.center()
                if (mTouchGestureListener!!.selectedItem == null) {
                    setPen(pen)    //激活画笔
                }
                mTouchGestureListener!!.selectedItem = null
            }
        }
    }
}
