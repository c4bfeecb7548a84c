package core.widget.binding

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Creates the binding with [getBinding] on first read and drops it when the owner is destroyed.
 */
abstract class LifecycleViewBindingProperty<T : ViewBinding> : ReadOnlyProperty<Any?, T> {
    private var binding: T? = null

    abstract fun getBinding(): T

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return binding ?: getBinding().also {
            binding = it
            (thisRef as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) binding = null
            })
        }
    }
}
