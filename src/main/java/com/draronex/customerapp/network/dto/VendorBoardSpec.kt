/*
 * Holds one vendor's board specification as Gson reads it from network JSON, mapping each
 * snake_case key onto a camelCase property. Every value, including widths, pole counts and dates,
 * stays as raw text, so any parsing or unit handling falls to whoever reads the object. Image and
 * machine-file data arrive as lists, the latter as VendorMachineFile entries.
 */
package com.draronex.customerapp.network.dto

import com.google.gson.annotations.SerializedName

data class VendorBoardSpec(
    val name: String = "",
    @SerializedName("customer_name")
    val customerName: String = "",
    @SerializedName("board_type")
    val boardType: String = "",
    val size: String = "",
    val materials: String = "",
    @SerializedName("additional_info")
    val additionalInfo: String = "",
    val category: String = "",
    @SerializedName("product_category_name")
    val productCategoryName: String = "",
    @SerializedName("product_name")
    val productName: String = "",
    @SerializedName("digital_type")
    val digitalType: String = "",
    val warranty: String = "",
    @SerializedName("board_width")
    val boardWidth: String = "",
    @SerializedName("board_height")
    val boardHeight: String = "",
    @SerializedName("frame_type")
    val frameType: String = "",
    @SerializedName("lighting_type")
    val lightingType: String = "",
    @SerializedName("light_color")
    val lightColor: String = "",
    @SerializedName("print_type")
    val printType: String = "",
    @SerializedName("letter_type")
    val letterType: String = "",
    @SerializedName("back_cover")
    val backCover: String = "",
    val waterproof: String = "",
    @SerializedName("pixel_pitch")
    val pixelPitch: String = "",
    @SerializedName("standee_size")
    val standeeSize: String = "",
    @SerializedName("board_side")
    val boardSide: String = "",
    @SerializedName("pipeline_spec")
    val pipelineSpec: String = "",
    @SerializedName("aluminium_profile")
    val aluminiumProfile: String = "",
    @SerializedName("pole_count")
    val poleCount: String = "",
    @SerializedName("pole_height")
    val poleHeight: String = "",
    @SerializedName("pole_installation")
    val poleInstallation: String = "",
    @SerializedName("civil_work")
    val civilWork: String = "",
    val bending: String = "",
    @SerializedName("installation_type")
    val installationType: String = "",
    @SerializedName("installation_methods")
    val installationMethods: String = "",
    @SerializedName("installation_time")
    val installationTime: String = "",
    @SerializedName("delivery_date")
    val deliveryDate: String = "",
    @SerializedName("installation_date")
    val installationDate: String = "",
    @SerializedName("location_link")
    val locationLink: String = "",
    @SerializedName("front_color")
    val frontColor: String = "",
    @SerializedName("acp_color")
    val acpColor: String = "",
    @SerializedName("front_color_image_url")
    val frontColorImageUrl: String = "",
    @SerializedName("acp_color_image_url")
    val acpColorImageUrl: String = "",
    @SerializedName("light_color_image_url")
    val lightColorImageUrl: String = "",
    val images: List<String> = emptyList(),
    @SerializedName("machine_files")
    val machineFiles: List<VendorMachineFile> = emptyList()
)
