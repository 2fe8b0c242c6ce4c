/*
 * Keeps the signed-in student as one JSON string under a single BaseValue key, reads it back, and
 * clears it with the token on logout. Signed-in state needs both the saved token and a saved
 * student, so clearing either one signs the user out. Each save or read builds a fresh Moshi
 * adapter for StudentEntity.
 */
package com.dorrerix.partnertrainingstudent.utils

import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import coil.load
import coil.transform.CircleCropTransformation
import com.squareup.moshi.Moshi
import com.dorrerix.base.BaseValue
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.entity.GenderEnum
import com.dorrerix.partnertrainingstudent.entity.HomepageHasEntity
import com.dorrerix.partnertrainingstudent.entity.StudentEntity

object UserUtil {

    private const val KEY_USER_ENTITY = "key_user_entity"

    val hasEntity = MutableLiveData<HomepageHasEntity>()


    fun saveUser(user: StudentEntity) {
        BaseValue.save(KEY_USER_ENTITY,
            Moshi.Builder().build().adapter(StudentEntity::class.java).toJson(user))
    }

    fun getUser(): StudentEntity? {
        val data = BaseValue.get(KEY_USER_ENTITY, "")
        // An empty string means no saved student, and logout writes exactly that, so after logout
        // this returns null without trying to parse.
        return if (data.isEmpty()) {
            null
        }else {
            Moshi.Builder().build().adapter(StudentEntity::class.java).fromJson(data)
        }
    }

    fun logout() {
        BaseValue.saveToken("")
        BaseValue.save(KEY_USER_ENTITY, "")
    }

    fun isLogin(): Boolean {
        // Both parts are needed: for example, a non-empty token with an empty saved student still
        // gives false.
        return BaseValue.token.isNotEmpty() && getUser() != null
    }

    fun loadAvatar(imageView: ImageView) {
        getUser()?.let {
            // An empty avatar URL falls back to a bundled drawable, and any gender value other
            // than GenderEnum.MALE.value gets the girl image.
            if (it.avatar.isEmpty()) {
                imageView.load(
                    if (it.gender == GenderEnum.MALE.value)
                        R.drawable.info_avatar_boy
                    else
                        R.drawable.info_avatar_girl
                ) {
                    transformations(CircleCropTransformation())
                }
            } else {
                // Both branches use CircleCropTransformation, so the image is always shown as a
                // circle.
                imageView.load(it.avatar) { transformations(CircleCropTransformation()) }
            }
        }
    }

}
