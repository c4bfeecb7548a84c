package core.widget

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * Makes [toolbar] the action bar, without title text and with the up arrow (android.R.id.home).
 */
fun AppCompatActivity.setSelfActionBar(toolbar: Toolbar) {
    toolbar.title = ""
    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
}
