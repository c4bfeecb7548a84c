/*
 * Shows a dialog that installs an upgrade described by a Project read from the fragment's
 * arguments. A project whose suffix is zip is downloaded and unzipped while the dialog waits. Any
 * other suffix is handed to DownLoadManager with a notification while the dialog mirrors its
 * progress. Unless the apk argument is set, onViewCreated starts downloading after 500 ms.
 * downLoad allows only one run at a time before calling downloadInner, and all progress goes
 * through updateState. The success flag set by the zip path is reported to dismissListener when
 * the dialog is dismissed.
 */
package core.upgrade

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import core.download.DownLoadManager
import core.upgrade.util.Project
import core.upgrade.util.ZipResourceUtil

import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class UpgradeDialogFragment : DialogFragment() {

    /**
     * Rooted at the parent of the external cache directory. It is null when there is no context or
     * no such directory, and then the zip path fails with the IOException below.
     */
    private val mZipResourceUtil by lazy {
        context?.externalCacheDir?.let {
            it.parent?.let { p ->
                ZipResourceUtil(p)
            }
        }
    }

    private lateinit var btnUpgrade: Button
    private lateinit var txtNotify: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var txtVersion: TextView
    private var mProject: Project? = null

    private var isApk = false
    /**
     * Set only after a zip resource unzips; read by downLoad's finally block and onDismiss.
     */
    private var success = false

    var dismissListener: OnDismissListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mProject = arguments?.getParcelable("data")
        isApk = arguments?.getBoolean("apk") ?: false
        // Without a project there is nothing to download, so the dialog closes at once.
        if (mProject == null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_fragment_upgrade, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnUpgrade = view.findViewById(R.id.btnUpgrade)
        txtNotify = view.findViewById(R.id.txtNotify)
        progressBar = view.findViewById(R.id.progressBar)
        txtVersion = view.findViewById(R.id.txtVersion)
        txtVersion.text = mProject?.versionInfo ?: ""
        btnUpgrade.setOnClickListener { downLoad() }
        val btnClose: View = view.findViewById(R.id.btnClose)
        if (isApk) btnClose.visibility = View.VISIBLE
        btnClose.setOnClickListener {
            // Closing cancels the transfer, while onDestroyView only pauses it.
            if (!isApk) mProject?.let { p -> DownLoadManager.cancel(p.url) }
            dismiss()
        }
        if (!isApk) {
            // Runs only once the fragment is started, after a short wait.
            lifecycleScope.launchWhenStarted {
                delay(500)
                downLoad()
            }
        }
    }

    override fun onDestroyView() {
        if (!isApk) {
            mProject?.url?.let { DownLoadManager.pause(it) }
        }
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        // Back presses and outside taps cannot close the dialog; only the code in this class calls
        // dismiss.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(success)
    }

    /**
     * compareAndSet lets exactly one caller through until the finally block clears the flag, so
     * clicks during the automatic start are ignored.
     */
    private val isDownloading = AtomicBoolean(false)
    private fun downLoad() {
        if (isDownloading.compareAndSet(false, true)) {
            btnUpgrade.visibility = View.INVISIBLE
            txtNotify.visibility = View.VISIBLE
            progressBar.visibility = View.VISIBLE
            lifecycleScope.launch {
                try {
                    downloadInner()
                } catch (e: Exception) {
                    Timber.e(e)
                    // Progress resets to 0 and the button comes back labelled retry; a new click
                    // restarts downLoad.
                    updateState(0, getString(R.string.update_error))
                    btnUpgrade.visibility = View.VISIBLE
                    btnUpgrade.text = getString(R.string.retry)
                } finally {
                    isDownloading.set(false)
                    if (success) dismiss()
                }
            }
        }
    }

    private suspend fun downloadInner() = withContext(Dispatchers.Main) {
        // The null result is ignored by downLoad, which treats it like a normal finish.
        val project = mProject ?: return@withContext null
        if (project.suffixName == "zip") {
            // Collects in a separate coroutine so unzip progress can be shown while downloadBlock
            // below suspends.
            lifecycleScope.launch {
                val flow = ZipResourceUtil.unzipProgress
                var last = 0
                flow.collect {
                    // A repeated value shows 101, otherwise the value times 100: a first emission
                    // of 0 (last is 0) gives 101, then 1 gives 100.
                    val process = if (last == it) 101 else it * 100
                    launch {
                        updateState(process, getString(R.string.update_unzip))
                        if (it == 1) {
                            updateState(100, getString(R.string.update_finish))
                        }
                    }
                    last = it
                }
            }
            val file = DownLoadManager.downloadBlock(project.url)
            var unzipped = false
            if (file != null) {
                unzipped = mZipResourceUtil?.unzip(file, project.version) == true
                Timber.e(file.absolutePath)
            }
            // Runs whether or not a file arrived, before the success check.
            DownLoadManager.cancel(project.url)
            // No file or a failed unzip goes to downLoad's error and retry instead of success.
            if (!unzipped) throw IOException("zip resource not installed: ${project.url}")
            success = true
        } else {
            val url: String = project.url
            // This path never sets success, so the listener receives false.
            DownLoadManager.downloadAndNotify(
                url, getString(R.string.upgrade_title), project.version.toString()
            )
            lifecycleScope.launch {
                // Mirrors the download progress; closes the dialog once complete
                DownLoadManager.progress(project.url).collectLatest {
                    // At 100 or more the dialog closes, and the state is still updated afterwards.
                    if (it >= 100) {
                        dismiss()
                    }
                    updateState(it, getString(R.string.downloading))
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result for this request code only closes the dialog and is not passed to the
        // superclass.
        if (requestCode == 60086) {
            dismiss()
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    internal fun updateState(process: Int, str: String?) {
        // The views are lateinit, so calls before onViewCreated has bound them throw.
        txtNotify.text = str
        progressBar.progress = process
    }

    /**
     * Receives the success flag from onDismiss.
     */
    interface OnDismissListener {
        fun onDismiss(success: Boolean)
    }
}
