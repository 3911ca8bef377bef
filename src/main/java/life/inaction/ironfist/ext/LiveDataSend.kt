/*
 * Sets value directly, or with post true queues it via postValue from any thread.
 */
package life.inaction.ironfist.ext

import androidx.lifecycle.MutableLiveData

fun <T> MutableLiveData<T>.send(data: T, post: Boolean = false) {
    if (post) postValue(data)
    else value = data
}
