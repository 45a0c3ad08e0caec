/*
 * Fetches category blocks and installations from the API and exposes them, with a loading flag, as
 * read-only state flows. Loading starts on construction, and calling refresh repeats it. A failed
 * or thrown call leaves the earlier list values as they were.
 */
package com.draronex.customerapp.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.draronex.customerapp.network.ApiClient
import com.draronex.customerapp.network.ApiService
import com.draronex.customerapp.network.dto.CategoryBlock
import com.draronex.customerapp.network.dto.InstallationDto

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class HomeViewModel : ViewModel() {

    private val api: ApiService = ApiClient.api

    private val _categories = MutableStateFlow<List<CategoryBlock>>(emptyList())
    val categories: StateFlow<List<CategoryBlock>> = _categories

    private val _installations = MutableStateFlow<List<InstallationDto>>(emptyList())
    val installations: StateFlow<List<InstallationDto>> = _installations

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val catResp = api.getCategoryBlocks()
                // A non-success response skips the assignment, so the previous categories stay
                // visible.
                if (catResp.isSuccessful) {
                    // Inactive blocks are dropped and the rest ordered by ascending sortOrder; a
                    // null body or null data gives an empty list.
                    _categories.value = catResp.body()?.data
                        ?.filter { it.isActive }
                        ?.sortedBy { it.sortOrder }
                        ?: emptyList()
                }

                // Runs only after the category call returns, so an exception from that call skips
                // the installations request too.
                val instResp = api.getInstallations()
                if (instResp.isSuccessful) {
                    _installations.value = instResp.body()?.installations ?: emptyList()
                }
            } catch (e: Exception) { /* errors are ignored; the lists keep their current values */ }
            // Outside the try, so the flag is reset after caught errors as well as after success.
            _isLoading.value = false
        }
    }
}
