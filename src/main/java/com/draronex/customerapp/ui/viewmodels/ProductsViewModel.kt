/*
 * Loads the product catalogue from the API into state flows that the UI observes: products,
 * categories headed by "All", a loading flag and an error message. Loading starts on construction
 * and runs again on each load call.
 */
package com.draronex.customerapp.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draronex.customerapp.data.SignProduct
import com.draronex.customerapp.data.toSignProduct
import com.draronex.customerapp.network.ApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ProductsViewModel : ViewModel() {

    private val api = ApiClient.api

    private val _products   = MutableStateFlow<List<SignProduct>>(emptyList())
    val products: StateFlow<List<SignProduct>> = _products

    // First category is "All", followed by the categories from the backend.
    private val _categories = MutableStateFlow<List<String>>(listOf("All"))
    val categories: StateFlow<List<String>> = _categories

    private val _isLoading  = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _error      = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    init { load() }

    fun load() {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value     = null

            try {
                val resp = api.getProducts()
                val body = resp.body()
                // Success needs a successful HTTP status, a parsed body and its ok flag; otherwise
                // the previous products and categories stay and only the error is set.
                if (resp.isSuccessful && body != null && body.ok) {
                    _products.value = body.products.map { it.toSignProduct() }
                    _categories.value = listOf("All") + body.categories
                } else {
                    _error.value = "Could not load products. Tap to retry."
                }
            } catch (e: Exception) {
                _error.value = "Network error. Tap to retry."
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Searches the last loaded list, so it returns null before loading finishes or when no product
     * has that item code.
     */
    fun productByKey(itemCode: String): SignProduct? = _products.value.firstOrNull { it.itemCode == itemCode }
}
