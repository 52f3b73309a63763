/*
 * View contract for showing a numbered page of elements, or an error.
 */
package com.meltelor.didi.base.presenter

interface IPageView<T> {
    fun showPage(page: Int, elements: List<T>?)
    fun showError(message: String)
}
