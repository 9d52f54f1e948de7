/*
 * Navigation screen that opens ImageUploadTestFragment. It holds no state, so parceling writes
 * nothing and rebuilding from a parcel just makes a fresh instance.
 */
package com.solvolio.commonlogos.developer

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class ImageUploadTestScreen : FragmentScreen() {
  override val name: String get() = "ImageUploadTestScreen"
  override val historyTag: String get() = "ImageUploadTestScreen"
  override val historyTagBehavior: ScreenHistoryTagBehavior get() = ScreenHistoryTagBehavior.IGNORE_TAG

  override fun createFragment(): Fragment {
    return ImageUploadTestFragment.newInstance()
  }

  override fun describeContents(): Int = 0

  /**
   * Nothing is written because the screen has no fields to restore.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
  }

  /**
   * Android looks up the Parcelable creator by the name CREATOR, which is why the companion
   * carries it.
   */
  companion object CREATOR : Parcelable.Creator<ImageUploadTestScreen> {
    override fun createFromParcel(parcel: Parcel): ImageUploadTestScreen {
      return ImageUploadTestScreen()
    }

    override fun newArray(size: Int): Array<ImageUploadTestScreen?> {
      return arrayOfNulls(size)
    }
  }
}
