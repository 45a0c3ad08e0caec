/*
 * Draws a program's media entries as a vertical list of rows, one row per entry, each with a
 * selection checkbox, a thumbnail, a name label and per-entry action buttons. ProgramMediaList
 * holds the program, the currently selected ids and the callbacks, and its composable invoke reads
 * them on every recomposition. Selection is not stored here: the checkbox reflects
 * selectedVideoIds and reports changes through onToggleVideo, so the caller must pass an updated
 * set for the checkbox to change. Whether an entry counts as an image decides its thumbnail
 * loader, its preview taps and its label.
 */
package com.draronex.customerapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.AsyncImage
import com.draronex.customerapp.network.dto.CmsProgram
import com.draronex.customerapp.network.dto.CmsProgramVideo
import com.draronex.customerapp.ui.theme.OrangePrimary

/**
 * Constructor values are read-only inputs; a new instance is needed to show changed selection or a
 * changed program.
 */
internal class ProgramMediaList(
    private val program: CmsProgram,
    private val selectedVideoIds: Set<String>,
    private val onToggleVideo: (String, Boolean) -> Unit,
    private val onPreviewVideo: (String) -> Unit,
    private val thumbLoader: ImageLoader,
    private val onEditLayout: (CmsProgramVideo) -> Unit,
    private val onRemoveVideo: (String) -> Unit,
) {

    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.padding(4.dp)) {
            // vIdx is zero-based and is used both to skip the first divider and to number unnamed
            // entries.
            program.videos.forEachIndexed { vIdx, video ->
                if (vIdx > 0) HorizontalDivider(color = DividerColor)
                // A null mimeType compares as null == true, which is false, so entries without a
                // MIME type are treated as videos.
                val isImageAsset = video.mimeType?.startsWith("image/") == true
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The checked state comes from membership of video.id in selectedVideoIds;
                    // toggling goes out through onToggleVideo together with this entry.
                    Checkbox(
                        checked = selectedVideoIds.contains(video.id),
                        onCheckedChange = ToggleVideoSelection(onToggleVideo, video),
                        colors = CheckboxDefaults.colors(checkedColor = OrangePrimary),
                        modifier = Modifier.size(20.dp),
                    )
                    Spacer(Modifier.width(8.dp))
                    // Thumbnail. Image assets are shown directly; other media are loaded
                    // through thumbLoader with a play overlay and open the preview on tap.
                    Box(
                        modifier = Modifier.size(width = 64.dp, height = 42.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color(0xFF111827))
                            .let {
                                // Only non-image thumbnails become clickable for preview; image
                                // thumbnails ignore taps.
                                if (isImageAsset) it
                                else it.clickable(onClick = PreviewVideoFromThumbnail(onPreviewVideo, video))
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        if (isImageAsset) {
                            AsyncImage(
                                model = cmsVideoStreamUrl(video.id),
                                contentDescription = video.name,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop,
                            )
                        } else {
                            AsyncImage(
                                model = cmsVideoStreamUrl(video.id),
                                contentDescription = video.name,
                                imageLoader = thumbLoader,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop,
                            )
                            // Box centres its children, so the play icon sits over the middle of
                            // the cropped thumbnail.
                            Icon(
                                Icons.Default.PlayArrow,
                                contentDescription = "Preview",
                                tint = Color.White,
                                modifier = Modifier.size(18.dp),
                            )
                        }
                    }
                    Spacer(Modifier.width(10.dp))
                    // A blank name falls back to a one-based label, so the third entry (vIdx 2)
                    // with a blank name and a video MIME type reads "🎬 Video 3".
                    Text(
                        text = "${if (isImageAsset) "🖼️" else "🎬"} ${video.name.ifBlank { if (isImageAsset) "Image ${vIdx + 1}" else "Video ${vIdx + 1}" }}",
                        modifier = Modifier.weight(1f).then(if (isImageAsset) Modifier else Modifier.clickable(onClick = PreviewVideoFromName(onPreviewVideo, video))),
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(Modifier.width(6.dp))
                    // The edit button appears only for entries that carry a layout, and hands the
                    // whole entry to onEditLayout.
                    if (video.layout != null) {
                        IconButton(
                            onClick = EditVideoLayout(onEditLayout, video),
                            modifier = Modifier.size(26.dp),
                        ) { Icon(Icons.Default.Edit, "Edit layout", tint = OrangePrimary, modifier = Modifier.size(10.dp)) }
                    }
                    // Every entry, image or video, gets a remove button; it reports this entry
                    // through onRemoveVideo.
                    IconButton(
                        onClick = RemoveProgramVideo(onRemoveVideo, video),
                        modifier = Modifier.size(26.dp),
                    ) { Icon(Icons.Default.Close, "Remove", tint = TextSecondary, modifier = Modifier.size(10.dp)) }
                }
            }
        }
    }
}
