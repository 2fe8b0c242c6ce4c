/*
 * Keeps an ordered list of score entries and a current index into it. Each change copies the list
 * and reassigns the LiveData, so observers get a new list. delete also keeps the ids of removed
 * entries in deleteIds.
 */
package com.dorrerix.partnertrainingstudent.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorrerix.partnertrainingstudent.entity.ScoreEntity

class AddScoreViewModel() : ViewModel() {
    var picList: MutableLiveData<List<ScoreEntity>> = MutableLiveData(ArrayList())
    var currentPosition: MutableLiveData<Int> = MutableLiveData(0)
    var courseRecordId = ""
    var deleteIds = arrayListOf<String>()

    fun addList(scoreList: ArrayList<ScoreEntity>, callback: (Int) -> Unit) {
        picList.value?.toMutableList()?.apply {
            this.addAll(scoreList)
            picList.value = this
            callback(0)
        }
    }

    /**
     * Moves currentPosition to the new last entry: 2 entries grow to 3, and the position becomes
     * 2.
     */
    fun addOne(scoreEntity: ScoreEntity, callback: (Int) -> Unit) {
        picList.value?.toMutableList()?.apply {
            this.add(scoreEntity)
            picList.value = this
            picList.value?.size?.let {
                currentPosition.value = it - 1
                callback(it - 1)
            }
        }
    }

    fun delete(pos: Int) {
        picList.value?.toMutableList()?.apply {
            deleteIds.add(get(pos).id)
            removeAt(pos)
            picList.value = this
            // Steps back only if the deleted entry was both current and last: with size 3 and
            // current 2, deleting 2 leaves size 2 and current 1.
            if (currentPosition.value!! == pos && pos == picList.value?.size!!) {
                currentPosition.value = currentPosition.value!! - 1
            }
        }
    }

    fun setPosition(pos: Int) {
        // Clamps to the last index: with 4 entries, pos 7 becomes 3.
        if (pos > (picList.value?.size!! - 1)) {
            currentPosition.value = picList.value?.size!! - 1
        } else {
            currentPosition.value = pos
        }
    }

    fun next() {
        currentPosition.value = currentPosition.value?.plus(1)
    }
}
