/*
 * Edits a student's profile. Each field is held in its own LiveData, the instrument list and the
 * stored profile are loaded over HTTP, and the edited values are posted back. Every network method
 * wraps an enqueued OkHttp call in suspendCancellableCoroutine inside viewModelScope.launchSafe,
 * parses the body with org.json and Moshi, and writes LiveData once the coroutine resumes. The
 * select and pick methods each set one field and then call checkCanSave, which recomputes canSave
 * from the current values. getData and save both pass the returned StudentEntity to
 * UserUtil.saveUser, and getInstrument is started from init.
 */
package com.dorrerix.partnertrainingstudent.ui.info.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.squareup.moshi.Moshi
import com.dorrerix.base.utils.launchSafe
import com.dorrerix.base.utils.toDateStr
import com.dorrerix.network.DealWithResponseUtil
import com.dorrerix.network.NetworkException
import com.dorrerix.network.ParseDataException
import com.dorrerix.network.isJSONObject
import com.dorrerix.network.call.GetNetworkCall
import com.dorrerix.network.call.NetworkCall
import com.dorrerix.network.call.PostNetworkCall
import com.dorrerix.partnertrainingstudent.entity.GenderEnum
import com.dorrerix.partnertrainingstudent.entity.InstrumentEntity
import com.dorrerix.partnertrainingstudent.entity.StudentEntity
import com.dorrerix.partnertrainingstudent.utils.UserUtil
import com.dorrerix.partnertrainingstudent.utils.uploadImage
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber
import java.io.IOException
import java.util.Calendar
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class InfoViewModel : ViewModel() {
    /**
     * 头像
     */
    val avatar = MutableLiveData<String>()

    /**
     * 生日
     */
    val birthday = MutableLiveData<String>()

    /**
     * 性别
     */
    val gender = MutableLiveData<GenderEnum>()

    /**
     * 乐器列表
     */
    val instrumentList = MutableLiveData<List<InstrumentEntity>>()

    /**
     * 乐器
     */
    val instrument = MutableLiveData<InstrumentEntity>()

    /**
     * 学习年限
     */
    val studyYear = MutableLiveData<Int>()

    /**
     * 是否可以保存
     */
    val canSave = MutableLiveData(false)

    /**
     * 姓名
     */
    val name = MutableLiveData<String>()

    /**
     * Loading starts with the ViewModel, so the first instrument becomes the default choice unless
     * getData has already set the student's own.
     */
    init {
        getInstrument()
    }

    /**
     * 查询乐器列表
     */
    private fun getInstrument() {
        viewModelScope.launchSafe {
            val networkCall: NetworkCall = GetNetworkCall("/student/instrument/list", emptyMap())
            // Suspends until the OkHttp callback resumes the continuation, either with the parsed
            // list or with an exception that launchSafe receives.
            val response = suspendCancellableCoroutine<List<InstrumentEntity>> { continuation ->
                val httpCall = networkCall.createCall()
                httpCall.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // A null IOException message becomes an empty string, so NetworkException
                        // always gets a non-null message.
                        continuation.resumeWithException(NetworkException(e.message ?: ""))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        DealWithResponseUtil.dealWithResponse(response, continuation, showToast = true) { content ->
                            Timber.d("dealWithList $content")
                            Timber.d("parseDataList $content")
                            try {
                                val list = ArrayList<InstrumentEntity>()
                                // An empty body or a bare "{}" resumes with an empty list and
                                // skips parsing.
                                if (content.isNotEmpty() && content != "{}") {
                                    // 兼容 {"data": [...]} 与直接返回数组两种格式
                                    val data = if (isJSONObject(content)) JSONObject(content).optString("data") else content
                                    // If content is an object without "data", optString returns an
                                    // empty string, JSONArray throws, and the catch below turns
                                    // that into a ParseDataException.
                                    val array = JSONArray(data)
                                    if (InstrumentEntity::class.java.name == String::class.java.name) {
                                        for (i in 0 until array.length()) {
                                            list.add(array.getString(i) as InstrumentEntity)
                                        }
                                    } else {
                                        // Each array element is decoded on its own, and elements
                                        // the adapter returns as null are dropped, so the list can
                                        // be shorter than the array.
                                        val adapter = Moshi.Builder().build().adapter(InstrumentEntity::class.java)
                                        for (i in 0 until array.length()) {
                                            adapter.fromJson(array.optString(i))?.let { list.add(it) }
                                        }
                                    }
                                    continuation.resume(list)
                                } else {
                                    continuation.resume(list)
                                }
                            } catch (e: Exception) {
                                // Any exception thrown while parsing, JSONException included, is
                                // rethrown as ParseDataException with the raw content appended for
                                // the log.
                                continuation.resumeWithException(
                                    ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef parseDataList: ${e.message ?: ""} content: $content")
                                )
                            }
                        }
                    }
                })
                // Cancelling the coroutine, for example when viewModelScope is cancelled, also
                // cancels the HTTP request that is still running.
                continuation.invokeOnCancellation {
                    if (!httpCall.isCanceled()) {
                        httpCall.cancel()
                    }
                }
            }
            // Setting value directly is valid here because the coroutine resumes on
            // viewModelScope's main dispatcher, even though OkHttp ran the callback on its own
            // thread.
            instrumentList.value = response
            // An instrument already set by getData or selectInstrument is kept. Only when
            // instrument is still null does the first entry of the list become the choice.
            instrument.value = instrument.value ?: response.first()
        }
    }

    /**
     * 上传头像
     */
    fun updateAvatar(path: String) {
        viewModelScope.launchSafe {
            // The upload suspends, and only its returned url is stored as the avatar.
            avatar.value = uploadImage(path,"partner_training_avatar").url
            checkCanSave()
        }
    }

    /**
     * 选择生日
     */
    fun datePick(year: Int, month: Int, day: Int) {
        val calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = year
        // Calendar.MONTH is zero-based, so month 0 means January and 11 means December. The caller
        // must pass the month in that form.
        calendar[Calendar.MONTH] = month
        calendar[Calendar.DAY_OF_MONTH] = day
        // The time of day stays as Calendar.getInstance left it, and only the yyyy.MM.dd pattern
        // is kept in the string.
        birthday.value = calendar.timeInMillis.toDateStr("yyyy.MM.dd")
        checkCanSave()
    }

    fun selectGender(gender: GenderEnum) {
        this.gender.value = gender
        checkCanSave()
    }

    fun selectInstrument(entity: InstrumentEntity) {
        instrument.value = entity
        checkCanSave()
    }

    fun selectStudyYear(year: Int) {
        studyYear.value = year
        checkCanSave()
    }

    fun selectName(name: String) {
        this.name.value = name
        checkCanSave()
    }

    private fun checkCanSave() {
        // canSave is true only when name, birthday, gender and studyYear are all non-null. Avatar
        // and instrument do not affect it.
        canSave.value = name.value != null &&
                birthday.value != null &&
                gender.value != null &&
                studyYear.value != null
    }

    /**
     * 保存
     */
    fun save(success: () -> Unit) {
        viewModelScope.launchSafe {
            // birthday, gender code, instrument id, learnTimes and name are always sent, and each
            // is read with a non-null assertion.
            val map = hashMapOf<String, Any>(
                "birthday" to birthday.value!!,
                "gender" to gender.value!!.value,
                "instrumentId" to instrument.value!!.id,
                "learnTimes" to studyYear.value!!,
                "name" to name.value!!
            )
            // avatar is optional, so the key is added only once an avatar has been uploaded or
            // loaded.
            if (avatar.value != null) {
                map["avatar"] = avatar.value!!
            }
            val networkCall: NetworkCall = PostNetworkCall("/student/modify", map)
            val studentEntity = suspendCancellableCoroutine<StudentEntity> { continuation ->
                val httpCall = networkCall.createCall()
                httpCall.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWithException(NetworkException(e.message ?: ""))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        DealWithResponseUtil.dealWithResponse(response, continuation, showToast = true) { content ->
                            try {
                                val adapter = Moshi.Builder().build().adapter(StudentEntity::class.java)
                                val json = JSONObject(content)
                                // isNull is true for a missing key as well as a JSON null. A
                                // response with a "data" field is parsed from that field, and any
                                // other object is parsed whole.
                                val data = if (!json.isNull("data")) json.optString("data") else content
                                if (StudentEntity::class.java == String::class.java) {
                                    continuation.resume(data as StudentEntity)
                                } else {
                                    Timber.d("parseData,json:$data")
                                    val entity = adapter.fromJson(data)
                                    Timber.d("parseData,t:$entity")
                                    // A null adapter result is thrown here and then caught below,
                                    // so it reaches the caller as a parseData2 ParseDataException
                                    // whose message contains the parseData1 text.
                                    if (entity == null) {
                                        throw ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef parseData1 content: $content")
                                    }
                                    continuation.resume(entity)
                                }
                            } catch (e: Exception) {
                                Timber.d("parseData,error")
                                continuation.resumeWithException(
                                    ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef parseData2: ${e.message ?: ""} content: $content")
                                )
                            }
                        }
                    }
                })
                continuation.invokeOnCancellation {
                    if (!httpCall.isCanceled()) {
                        httpCall.cancel()
                    }
                }
            }
            // success runs only after the server accepted the change and the returned student was
            // stored. It is not called on any failure.
            UserUtil.saveUser(studentEntity)
            success()
        }
    }


    /**
     * 获取数据
     */
    fun getData() {
        viewModelScope.launchSafe {
            // Fetches the stored profile and copies its non-empty values into the editable fields.
            val networkCall: NetworkCall = GetNetworkCall("/student/info", emptyMap())
            val response = suspendCancellableCoroutine<StudentEntity> { continuation ->
                val httpCall = networkCall.createCall()
                httpCall.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWithException(NetworkException(e.message ?: ""))
                    }

                    override fun onResponse(call: Call, response: Response) {
                        DealWithResponseUtil.dealWithResponse(response, continuation, showToast = true) { content ->
                            try {
                                val adapter = Moshi.Builder().build().adapter(StudentEntity::class.java)
                                val json = JSONObject(content)
                                // Parsing is the same as in save: the "data" field is used when
                                // present and non-null, and otherwise the whole body is used.
                                val data = if (!json.isNull("data")) json.optString("data") else content
                                if (StudentEntity::class.java == String::class.java) {
                                    continuation.resume(data as StudentEntity)
                                } else {
                                    Timber.d("parseData,json:$data")
                                    val entity = adapter.fromJson(data)
                                    Timber.d("parseData,t:$entity")
                                    if (entity == null) {
                                        throw ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef parseData1 content: $content")
                                    }
                                    continuation.resume(entity)
                                }
                            } catch (e: Exception) {
                                Timber.d("parseData,error")
                                continuation.resumeWithException(
                                    ParseDataException("\u89e3\u6790\u7f51\u7edc\u6570\u636e\u9519\u8bef parseData2: ${e.message ?: ""} content: $content")
                                )
                            }
                        }
                    }
                })
                continuation.invokeOnCancellation {
                    if (!httpCall.isCanceled()) {
                        httpCall.cancel()
                    }
                }
            }
            // The full response is stored before any field is touched, so the stored user does not
            // depend on the filtering below.
            UserUtil.saveUser(response)
            // Empty strings from the server leave the current field values unchanged, so nothing
            // the user already picked is blanked.
            if (response.avatar.isNotEmpty()){
                avatar.value = response.avatar
            }
            if (response.name.isNotEmpty()){
                name.value = response.name
            }
            if (response.birthday.isNotEmpty()){
                birthday.value = response.birthday
            }
            // A gender of 0 counts as unset. Any non-zero value other than GenderEnum.MALE's value
            // maps to FEMALE.
            if (response.gender != 0){
                gender.value = if (response.gender == GenderEnum.MALE.value) GenderEnum.MALE else GenderEnum.FEMALE
            }
            if (response.instrumentId.isNotEmpty()){
                // The instrument is rebuilt from the id and name in the response rather than
                // looked up in instrumentList, so it may be a different object from the matching
                // list entry.
                instrument.value = InstrumentEntity(id = response.instrumentId, name = response.instrumentName)
            }
            if (response.learnTimes.isNotEmpty()){
                // learnTimes is a numeric string, for example "3" becomes 3. A non-numeric value
                // throws here, after the earlier fields have already been set.
                studyYear.value = response.learnTimes.toInt()
            }
            // canSave is recomputed after loading, so a profile that already has name, birthday,
            // gender and learnTimes can be saved without further edits.
            checkCanSave()
        }
    }
}
