/*
 * Shows and edits a student's profile: avatar, name, birthday, gender, instrument and years of
 * study. Taps and text edits go to InfoViewModel, and its LiveData fields are observed and written
 * back into the views, so the view model holds the values being edited. Existing data is fetched
 * only when the screen is opened from the "mine" path. Saving then either posts
 * ChangeUserInfoEvent or opens MainActivity, and closes this screen.
 */
package com.dorrerix.partnertrainingstudent.ui.info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope

import coil.load
import coil.transform.CircleCropTransformation

import com.dorrerix.base.utils.closeKeyboard
import com.dorrerix.base.utils.KeyboardUtil
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.base.utils.setSafeOnClickListener
import com.dorrerix.base.utils.toColor
import com.dorrerix.partnertrainingstudent.R
import com.dorrerix.partnertrainingstudent.base.BaseActivity
import com.dorrerix.partnertrainingstudent.entity.GenderEnum
import com.dorrerix.partnertrainingstudent.event.ChangeUserInfoEvent
import com.dorrerix.partnertrainingstudent.ui.MainActivity
import com.dorrerix.partnertrainingstudent.ui.info.viewmodel.InfoViewModel
import com.dorrerix.partnertrainingstudent.utils.umeng.UMengEvent
import com.dorrerix.photopicker.PhotoPicker

import kotlinx.android.synthetic.main.activity_info.*

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

class InfoActivity : BaseActivity(R.layout.activity_info) {
    private val viewModel: InfoViewModel by viewModels()
    /**
     * The dialogs are created lazily, on first use. The chosen year, month and day are passed
     * straight to datePick.
     */
    private val selectBirthdayDialog by lazy {
        SelectBirthdayDialog(
            context = this
        ) { year, month, day ->
            viewModel.datePick(year, month, day)
        }
    }

    private val instrumentDialog by lazy {
        SelectInstrumentDialog(context = this)
    }

    private val studyTimeDialog by lazy {
        SelectStudyTimeDialog(context = this)
    }

    /**
     * Defaults to false when the extra is absent, which is the login path.
     */
    private val isFromMine: Boolean by lazy {
        intent.getBooleanExtra(EXTRA_IS_FROM_MINE, false)
    }

    companion object {
        const val EXTRA_IS_FROM_MINE = "extra_is_from_mine"

        /**
         * Starts the screen and logs an analytics event whose path is "my" or "login", depending
         * on the flag.
         */
        fun launch(context: Context, isFromMine: Boolean = false) {
            val intent = Intent(context, InfoActivity::class.java).apply {
                putExtra(EXTRA_IS_FROM_MINE, isFromMine)
            }
            context.startActivity(intent)
            context.UMengEvent("my-studentinfo", mapOf(
                "path" to if (isFromMine) "my" else "login"
            ))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitle("我的信息")
        initView()
        initData()
        // Only the "mine" path loads the stored profile; when opened from login, the form starts
        // empty.
        if (isFromMine) {
            viewModel.getData()
        }
    }

    private fun initData() {
        viewModel.avatar.observe(this) {
            ivAvatar.load(it) {
                transformations(CircleCropTransformation())
            }
        }
        viewModel.birthday.observe(this) {
            tvBirthday.setTextColor("#2C2E34".toColor())
            tvBirthday.text = it
        }
        viewModel.gender.observe(this) {
            // Any other value, including null, leaves both gender icons as they are.
            when (it) {
                GenderEnum.MALE -> {
                    ivGenderBoy.setImageResource(R.drawable.info_gender_boy_selected)
                    ivGenderGirl.setImageResource(R.drawable.info_gender_girl_unsel)
                }
                GenderEnum.FEMALE -> {
                    ivGenderBoy.setImageResource(R.drawable.info_gender_boy_unsel)
                    ivGenderGirl.setImageResource(R.drawable.info_gender_girl_selected)
                }
                else -> {}
            }
        }
        viewModel.instrumentList.observe(this) {
            instrumentDialog.setInstrumentList(it)
        }
        viewModel.instrument.observe(this) {
            tvInstrument.text = it.name
        }
        viewModel.studyYear.observe(this) {
            tvStudyTime.text = it.toString()
            tvStudyTime.setTextColor("#2C2E34".toColor())
        }
        // The enabled flag and the background drawable are switched together, so the button always
        // looks the way it behaves.
        viewModel.canSave.observe(this) {
            if (it) {
                saveBtn.isEnabled = true
                saveBtn.setBackgroundResource(R.drawable.btn_enable_bg)
            } else {
                saveBtn.isEnabled = false
                saveBtn.setBackgroundResource(R.drawable.btn_disable_bg)
            }
        }
        viewModel.name.observe(this) {
            Timber.d("InfoLog $it")
            // The text watcher and this observer feed each other: setText fires onTextChanged,
            // which calls selectName, which updates name. Skipping equal values breaks the loop
            // and keeps the cursor in place. For example, typing "Ann " posts "Ann", which matches
            // the trimmed field, so the field keeps its trailing space.
            if (it == etName.text.toString().trim()) return@observe
            etName.setText(it)
        }
    }

    private fun initView() {
        ivAvatar.setSafeOnClickListener {
            // Drops focus from the name field and hides the keyboard before a picker or dialog
            // opens.
            clearFocus()
            // PhotoPicker.pick suspends inside this lifecycle-bound coroutine until a photo is
            // chosen; its result then goes to updateAvatar.
            lifecycleScope.launchSafe {
                val url = PhotoPicker.pick(this@InfoActivity, single = true)
                Timber.d("pickPhoto $url")
                viewModel.updateAvatar(url)
            }
        }
        tvBirthday.setSafeOnClickListener {
            clearFocus()
            selectBirthdayDialog.show()
        }
        ivGenderBoy.setOnClickListener {
            clearFocus()
            viewModel.selectGender(GenderEnum.MALE)
        }
        ivGenderGirl.setOnClickListener {
            clearFocus()
            viewModel.selectGender(GenderEnum.FEMALE)
        }
        tvInstrument.setSafeOnClickListener {
            clearFocus()
            instrumentDialog.show {
                viewModel.selectInstrument(it)
            }
        }
        tvStudyTime.setSafeOnClickListener {
            clearFocus()
            studyTimeDialog.show {
                viewModel.selectStudyYear(it)
            }
        }

        etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The name is trimmed on every keystroke, so "  Li " is stored as "Li".
                viewModel.selectName(s.toString().trim())
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        saveBtn.setSafeOnClickListener {
            // The callback only runs when the view model invokes it. The analytics event below is
            // logged on every tap, whatever the outcome of the save.
            viewModel.save {
                if (isFromMine) {
                    EventBus.getDefault().post(ChangeUserInfoEvent())
                } else {
                    // From login the user goes on to MainActivity. In both branches, finish
                    // removes this screen from the back stack.
                    startActivity(Intent(this, MainActivity::class.java))
                }
                finish()
            }
            UMengEvent("my-studentinfo-save")
        }
        // Tapping the empty background hides the keyboard.
        contentLayout.setSafeOnClickListener {
            closeKeyboard()
        }
    }

    /**
     * Used by every picker and selector handler before it acts, so a half-typed name loses focus
     * first.
     */
    private fun clearFocus() {
        etName.clearFocus()
        KeyboardUtil.closeKeybord(etName, this)
    }
}
