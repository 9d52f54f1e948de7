/*
 * Opens the system picker for any image as soon as the view is requested, and shows no view of its
 * own. A successful pick comes back to onActivityResult under request code 1, which launches a
 * coroutine. The coroutine reads the whole picked file into memory, uploads it with its MIME type
 * through MobileMediaApiClient, and logs either the returned id, optimized URL and dimensions, or
 * a failure.
 */
package com.solvolio.commonlogos.developer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lansavio.mobilemediaapi.client.MobileMediaApiClient
import com.solvolio.architecture.LogosCoroutineScope
import com.solvolio.workspace.WorkspaceAnimationFragment
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class ImageUploadTestFragment : WorkspaceAnimationFragment() {
  private val coroutineScope = LogosCoroutineScope()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val getContent = Intent(Intent.ACTION_GET_CONTENT)
    getContent.type = "image/*"
    // Request code 1 must match the check in onActivityResult, or the picked image is never
    // uploaded.
    startActivityForResult(getContent, 1)

    return null
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Any other request code, or a cancelled pick, is passed to the superclass unchanged.
    if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
      coroutineScope.launch {
        // Send the picked image to the Mobile Media API
        val uri = data?.data ?: return@launch
        // The type can be null when the resolver or activity is missing, and then the body is sent
        // with no media type.
        val type = activity?.contentResolver?.getType(uri)
        val mediaType = type?.toMediaTypeOrNull()
        // The whole image is held as one byte array, and the chain yields null when the context is
        // gone.
        val responseDto = context?.contentResolver?.openInputStream(uri)
                ?.readBytes()
                ?.let {
                  val client = MobileMediaApiClient()
                  val requestBody = it.toRequestBody(mediaType)
                  client.uploadMedia(requestBody)
                }

        // A null here covers both a missing context and an upload that returned nothing.
        if (responseDto != null) {
          Log.i("ImageUploadTestFragment", "Uploaded item with id ${responseDto.id}, optimizedURL ${responseDto.optimizedUrl} and size ${responseDto.width}x${responseDto.height}")
        } else {
          Log.e("ImageUploadTestFragment", "Failed to upload image")
        }
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data)
    }
  }

  companion object {
    fun newInstance(): Fragment {
      return ImageUploadTestFragment()
    }
  }
}
