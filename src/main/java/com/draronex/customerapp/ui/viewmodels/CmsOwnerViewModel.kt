/*
 * Keeps a wall owner's walls, bookings and notifications in StateFlows and fills them from
 * ApiClient.cmsApi inside viewModelScope coroutines. Each write action calls one API method and,
 * on success, reloads the walls so the list matches the server. Failures set error, usually with
 * the JSON "error" text pulled out by errText. Blocking work, such as building multipart parts,
 * measuring media sizes and downloading layout sources, runs in helper blocks on Dispatchers.IO.
 * The loading, saving, layoutBusy and uploadProgress flags are set before a request starts, and
 * saved reports a successful create or update.
 */
package com.draronex.customerapp.ui.viewmodels

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.draronex.customerapp.network.ApiClient
import com.draronex.customerapp.network.dto.CmsActiveProgramsRequest
import com.draronex.customerapp.network.dto.CmsLayoutSpec
import com.draronex.customerapp.network.dto.CmsNotificationsResponse
import com.draronex.customerapp.network.dto.CmsOwnerBookingsResponse
import com.draronex.customerapp.network.dto.CmsOwnerWall
import com.draronex.customerapp.network.dto.CmsProgramSchedule
import com.draronex.customerapp.utils.CmsUploads
import com.draronex.customerapp.utils.Constants
import com.draronex.customerapp.utils.LayoutEditorItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL

/**
 * CMS wall-owner portal: wall CRUD, programs, schedules/assignments, bookings, notifications.
 */
class CmsOwnerViewModel : ViewModel() {
    /**
     * Every network call here goes through this one API handle; it is internal rather than
     * private, so other code in the module can use it.
     */
    internal val api = ApiClient.cmsApi

    private val _walls = MutableStateFlow<List<CmsOwnerWall>>(emptyList())
    val walls: StateFlow<List<CmsOwnerWall>> = _walls

    private val _bookings = MutableStateFlow<CmsOwnerBookingsResponse?>(null)
    val bookings: StateFlow<CmsOwnerBookingsResponse?> = _bookings

    private val _notifications = MutableStateFlow<CmsNotificationsResponse?>(null)
    val notifications: StateFlow<CmsNotificationsResponse?> = _notifications

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading

    private val _saving = MutableStateFlow(false)
    val saving: StateFlow<Boolean> = _saving

    // 0f..1f while uploading media.
    internal val _uploadProgress = MutableStateFlow(0f)
    val uploadProgress: StateFlow<Float> = _uploadProgress

    /**
     * Internal, unlike most of the other state holders, so code elsewhere in the module can
     * publish an error. Most actions clear or overwrite it, and clearError resets it after the UI
     * has shown it.
     */
    internal val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    /**
     * Stays true until clearSaved. A StateFlow drops writes of an equal value, so a second success
     * gives no new emission while this is still true.
     */
    private val _saved = MutableStateFlow(false)
    val saved: StateFlow<Boolean> = _saved

    fun clearError() { _error.value = null }
    fun clearSaved() { _saved.value = false }

    // ── Load ──────────────────────────────────────────────────────────────────

    fun loadAll() { loadWalls(); loadBookings(); loadNotifications() }

    /**
     * loading is set before the launch so the UI sees it at once. The finally block resets it even
     * on an exception. A failed response keeps the previous wall list, and a null body becomes an
     * empty list.
     */
    fun loadWalls() {
        _loading.value = true
        viewModelScope.launch {
            try {
                val r = api.getOwnerWalls()
                if (r.isSuccessful) _walls.value = r.body().orEmpty()
                else _error.value = errText(r.errorBody(), "Could not load your walls")
            } catch (e: Exception) {
                _error.value = e.message ?: "Network error"
            } finally {
                _loading.value = false
            }
        }
    }

    /**
     * Failures are only logged, and a non-success response leaves the previous bookings in place.
     */
    fun loadBookings() {
        viewModelScope.launch {
            try {
                val r = api.getOwnerBookings()
                if (r.isSuccessful) _bookings.value = r.body()
            } catch (e: Exception) {
                Log.e("CmsOwnerViewModel", "loadBookings", e)
            }
        }
    }

    /**
     * Any failure is swallowed and the old value is kept, so a missing notifications feed never
     * shows an error.
     */
    fun loadNotifications() {
        viewModelScope.launch {
            try {
                val r = api.getOwnerNotifications()
                if (r.isSuccessful) _notifications.value = r.body()
            } catch (_: Exception) { /* non-fatal */ }
        }
    }

    /**
     * The mark-read response status is not checked. The reload is skipped only when the call
     * throws.
     */
    fun markNotificationsRead() {
        viewModelScope.launch {
            try { api.markOwnerNotificationsRead(); loadNotifications() } catch (_: Exception) { }
        }
    }

    /**
     * Searches only the cached snapshot, so it returns null before loadWalls has finished or when
     * the id is absent. If ids repeat, the first match wins.
     */
    fun wallById(id: String): CmsOwnerWall? = _walls.value.firstOrNull { it.id == id }

    // ── Wall CRUD ─────────────────────────────────────────────────────────────

    internal fun buildParts(ctx: Context, form: OwnerWallForm, photos: List<Uri>): List<MultipartBody.Part> {
        val p = mutableListOf<MultipartBody.Part>()
        // Blank values are left out of the request entirely, not sent as empty strings.
        fun t(name: String, v: String) { if (v.isNotBlank()) p += MultipartBody.Part.createFormData(name, v) }
        t("displayKind", form.displayKind)
        t("name", form.name); t("city", form.city); t("locality", form.locality)
        t("pincode", form.pincode); t("address", form.address)
        t("installationType", form.installationType); t("venueType", form.venueType)
        // Only the fields for the chosen display kind are sent: standee fields for "standee", size
        // and resolution fields for any other kind.
        if (form.displayKind == "standee") {
            t("standeeType", form.standeeType); t("standeeInch", form.standeeInch)
            t("standeeRotation", form.standeeRotation)
        } else {
            t("displayType", form.displayType); t("resolution", form.resolution)
            t("widthFt", form.widthFt); t("heightFt", form.heightFt)
        }
        // modePublic/modePrivate are always sent.
        p += MultipartBody.Part.createFormData("modePublic", form.modePublic.toString())
        p += MultipartBody.Part.createFormData("modePrivate", form.modePrivate.toString())
        t("pricePerSecond", form.pricePerSecond)
        t("screenCode", form.screenCode)
        // Selling hours + per-slot price overrides.
        form.publicHours.sorted().forEach { h ->
            p += MultipartBody.Part.createFormData("publicHours", h.toString())
        }
        // Overrides count only for hours that are also selling hours and that have a non-blank
        // price, trimmed. For example, publicHours [9, 18] with slotPricing {9: " 2.5 ", 14: "3"}
        // gives {"09:00": "2.5"}; hour 14 is dropped because it is not a selling hour.
        val slotOverrides = form.publicHours.mapNotNull { h ->
            val v = form.slotPricing[h]?.trim()?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            "%02d:00".format(h) to v
        }.toMap()
        // The slotPricing part is left out when there are no overrides.
        if (slotOverrides.isNotEmpty()) {
            p += MultipartBody.Part.createFormData("slotPricing", JSONObject(slotOverrides).toString())
        }
        // Only the first four photos are attached; any further photos are not sent.
        photos.take(4).forEach { p += CmsUploads.imagePart(ctx, "images", it) }
        return p
    }

    fun createWall(context: Context, form: OwnerWallForm, photos: List<Uri>) {
        // The check runs before any state changes, so no request is made and saving stays false.
        if (photos.isEmpty()) {
            _error.value = "Add at least one photo of the wall."
            return
        }
        _saving.value = true; _error.value = null
        viewModelScope.launch {
            try {
                // The block runs on Dispatchers.IO, and its result is the exact part list sent to
                // createOwnerWall.
                val parts = withContext(
                    Dispatchers.IO,
                    NewWallParts(this@CmsOwnerViewModel, context, form, photos),
                )
                val r = api.createOwnerWall(parts)
                // loadWalls only launches another coroutine, so saved becomes true before the
                // refreshed list arrives.
                if (r.isSuccessful) { _saved.value = true; loadWalls() }
                else _error.value = errText(r.errorBody(), "Could not create the wall")
            } catch (e: Exception) {
                _error.value = e.message ?: "Network error"
            } finally {
                _saving.value = false
            }
        }
    }

    /**
     * Unlike createWall, there is no photo check, so an update may carry no new photos.
     */
    fun updateWall(context: Context, id: String, form: OwnerWallForm, newPhotos: List<Uri>) {
        _saving.value = true; _error.value = null
        viewModelScope.launch {
            try {
                val parts = withContext(
                    Dispatchers.IO,
                    WallUpdateParts(this@CmsOwnerViewModel, context, form, newPhotos),
                )
                val r = api.updateOwnerWall(id, parts)
                if (r.isSuccessful) { _saved.value = true; loadWalls() }
                else _error.value = errText(r.errorBody(), "Could not update the wall")
            } catch (e: Exception) {
                _error.value = e.message ?: "Network error"
            } finally {
                _saving.value = false
            }
        }
    }

    /**
     * Deleting does not touch saving, so no progress is shown for it.
     */
    fun deleteWall(id: String) {
        viewModelScope.launch {
            try {
                val r = api.deleteOwnerWall(id)
                if (r.isSuccessful) loadWalls()
                else _error.value = errText(r.errorBody(), "Could not remove the wall")
            } catch (e: Exception) {
                _error.value = e.message ?: "Network error"
            }
        }
    }

    // ── Programs ──────────────────────────────────────────────────────────────

    /** Create an empty program on a wall, then run [onDone] with the new program id. */
    fun createProgram(wallId: String, name: String, onDone: (String) -> Unit) {
        viewModelScope.launch {
            try {
                val r = api.createProgram(wallId, MultipartBody.Part.createFormData("name", name))
                // On a successful response, errorBody is null, so a success with no programId
                // reaches errText with nothing to parse and shows the fallback message.
                val id = r.body()?.programId
                // onDone runs right after the refresh is launched, not after it finishes, so the
                // new program may not yet be in walls.
                if (r.isSuccessful && id != null) { loadWalls(); onDone(id) }
                else _error.value = errText(r.errorBody(), "Could not create program")
            } catch (e: Exception) {
                _error.value = e.message ?: "Network error"
            }
        }
    }

    /** Upload media into a program's playlist. */
    fun addProgramVideos(
        context: Context, wallId: String, programId: String, uris: List<Uri>, onDone: () -> Unit,
    ) {
        // An empty selection returns before any flag changes.
        if (uris.isEmpty()) return
        _saving.value = true; _uploadProgress.value = 0f
        viewModelScope.launch {
            try {
                val sizes = withContext(Dispatchers.IO, ProgramMediaSizes(uris, context))
                // The total is clamped to at least 1, so a set of files that all measure 0 bytes
                // still gives a positive total.
                val totalBytes = sizes.sum().coerceAtLeast(1L)
                // Bytes preceding each file in the upload.
                val offsets = sizes.runningFold(0L) { acc, s -> acc + s }.dropLast(1)

                // The offsets give the bytes before each file. For sizes [100, 250, 50],
                // runningFold gives [0, 100, 350, 400], and dropLast leaves [0, 100, 350].
                val parts = withContext(
                    Dispatchers.IO,
                    ProgramMediaParts(
                        uris, offsets, context, this@CmsOwnerViewModel, totalBytes,
                    ),
                )
                val r = api.addProgramVideos(wallId, programId, parts)
                if (r.isSuccessful) { loadWalls(); onDone() }
                else _error.value = errText(r.errorBody(), "Could not add media to program")
            } catch (e: Exception) {
                _error.value = e.message ?: "Network error"
            } finally {
                // Both flags are reset on success, on failure and on an exception alike.
                _saving.value = false; _uploadProgress.value = 0f
            }
        }
    }

    /**
     * The response status is ignored, so walls are reloaded whether or not the server accepted the
     * removal; only an exception sets error.
     */
    fun removeProgramVideo(wallId: String, programId: String, videoId: String) {
        viewModelScope.launch {
            try {
                api.removeProgramVideo(wallId, programId, CmsUploads.textPart(videoId))
                loadWalls()
            } catch (e: Exception) { _error.value = e.message ?: "Network error" }
        }
    }

    fun updateProgramMediaDuration(
        wallId: String, programId: String, videoId: String, seconds: Int, onDone: () -> Unit,
    ) {
        viewModelScope.launch {
            try {
                // The id and the duration, as its decimal string, go as separate text parts.
                val r = api.updateProgramMediaDuration(
                    wallId, programId, CmsUploads.textPart(videoId), CmsUploads.textPart(seconds.toString()),
                )
                if (r.isSuccessful) { loadWalls(); onDone() }
                else _error.value = errText(r.errorBody(), "Could not update duration")
            } catch (e: Exception) { _error.value = e.message ?: "Network error" }
        }
    }

    fun deleteProgram(wallId: String, programId: String) {
        viewModelScope.launch {
            try {
                val r = api.deleteProgram(wallId, programId)
                if (r.isSuccessful) loadWalls()
                else _error.value = errText(r.errorBody(), "Could not delete program")
            } catch (e: Exception) { _error.value = e.message ?: "Network error" }
        }
    }

    // ── Schedules & Programs (send active programs + schedules + video selection) ──

    fun sendActivePrograms(
        wallId: String,
        programIds: List<String>,
        schedules: Map<String, CmsProgramSchedule>,
        videoSelections: Map<String, List<String>>,
        onDone: () -> Unit,
    ) {
        viewModelScope.launch {
            try {
                // The program ids, the schedules and the video selections are sent together in one
                // request body.
                val r = api.sendActivePrograms(
                    wallId,
                    CmsActiveProgramsRequest(programIds, schedules, videoSelections),
                )
                if (r.isSuccessful) { loadWalls(); onDone() }
                else _error.value = errText(r.errorBody(), "Could not send programs")
            } catch (e: Exception) { _error.value = e.message ?: "Network error" }
        }
    }

    // ── Layout editor ─────────────────────────────────────────────────────────

    internal val _layoutBusy = MutableStateFlow(false)
    val layoutBusy: StateFlow<Boolean> = _layoutBusy

    /** Save the editor items as a layout of a program. */
    fun saveLayout(
        context: Context, wallId: String, programId: String,
        width: Int, height: Int, items: List<LayoutEditorItem>,
        replaceId: String?, onDone: () -> Unit,
    ) {
        // An empty canvas is rejected before layoutBusy is set.
        if (items.isEmpty()) { _error.value = "Add at least one photo, video or text."; return }
        _layoutBusy.value = true; _error.value = null
        // Here `this` is the view model itself, not a coroutine scope. Nothing in this method
        // clears layoutBusy after the launch.
        viewModelScope.launch(
            block = SaveLayoutJob(
                items, this, onDone, context, width, height, replaceId, wallId, programId,
            ),
        )
    }

    // ── Layout editor (open existing layout) ──────────────────────────────────

    /** Download a layout's source assets from the CMS and map them onto editor items. */
    fun loadLayoutForEdit(
        context: Context, spec: CmsLayoutSpec, onLoaded: (List<LayoutEditorItem>) -> Unit,
    ) {
        // This method has no try/catch around the IO block, so layoutBusy is reset and onLoaded
        // runs only when the block returns.
        _layoutBusy.value = true
        viewModelScope.launch {
            val items = withContext(
                Dispatchers.IO,
                DownloadLayoutItems(spec, this@CmsOwnerViewModel, context),
            )
            // The busy flag is cleared before the callback, which runs back on viewModelScope's
            // main dispatcher.
            _layoutBusy.value = false
            onLoaded(items)
        }
    }

    /** Stream a CMS media file into a temp file in the cache directory. */
    @Throws(IOException::class)
    internal fun downloadToCache(context: Context, videoId: String, type: String): File {
        val url = Constants.BASE_URL + "cms/api/videos/" + videoId + "/stream"
        // Any type other than "video" is saved with a .jpg extension.
        val ext = if (type == "video") ".mp4" else ".jpg"
        // createTempFile gives each download a unique name in the cache directory, so repeated
        // downloads of the same id do not collide.
        val file = File.createTempFile("layoutsrc_", ext, context.cacheDir)
        // This is blocking network I/O, which Android refuses on the main thread. `use` closes
        // both streams even when the copy fails.
        URL(url).openStream().use { input ->
            FileOutputStream(file).use { input.copyTo(it) }
        }
        return file
    }

    /**
     * The error body is read once as a string and parsed as JSON; its "error" field is returned.
     * For {"error":"Wall not found"} the result is "Wall not found". A body that is missing or not
     * JSON, such as an HTML page, makes the parse throw, and the fallback is returned.
     */
    internal fun errText(errBody: ResponseBody?, fallback: String): String = try {
        JSONObject(errBody?.string().orEmpty()).optString("error", fallback)
    } catch (_: Exception) { fallback }
}
