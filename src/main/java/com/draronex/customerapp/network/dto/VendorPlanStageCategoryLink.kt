/*
 * Links a stage to a category by id and name, read from snake_case JSON keys by Gson.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class VendorPlanStageCategoryLink(
    @SerializedName("category_id") val categoryId: Int = 0,
    @SerializedName("category_name") val categoryName: String = "",
)
