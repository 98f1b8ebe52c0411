/*
 * Stores fallback ads per ad type in the default_ad SQLite table and serves them back.
 * saveDefaultAds rewrites one ad type's rows inside a single transaction. Each batch is stamped
 * with a request version one above the stored one, and rows from older versions are then dropped.
 * queryDefaultAds walks one code seat's rows from highest price down and filters them by country,
 * brand, display cap, main image file and date window. It returns up to the requested count,
 * records a status code per rejected creative, and recordDisplay keeps the daily counter it
 * checks; all three open the shared database handle first.
 */
package com.cloud.hisavana.sdk

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import android.util.Log
import com.cloud.hisavana.sdk.api.config.AdManager
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO
import com.cloud.hisavana.sdk.data.bean.response.DefaultAdDTO
import com.cloud.sdk.commonutil.gsonutil.GsonUtil
import com.cloud.sdk.commonutil.util.WorkThread
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID

/**
 * @desc :本地缓存广告数据库管理类
 */
class DefaultDBManager private constructor() : BaseDBManager() {

    companion object {
        @JvmField
        val instance = DefaultDBManager()
    }

    /**
     * Returns today as yyyy-MM-dd in the default time zone. recordDisplay stores this string and
     * queryDefaultAds compares against it with plain string equality, so both sides depend on this
     * exact pattern.
     */
    private fun getCurrentDate(): String {
        val calendar = Calendar.getInstance()
        val dateFormat = SimpleDateFormat(
                "yyyy-MM-dd",
                Locale.getDefault()
        )
        return dateFormat.format(calendar.time)
    }

    /**
     * 根据广告类型从默认广告位取出广告
     */
    fun queryDefaultAds(adType: Int, codeSeatId: String, adCount: Int, defaultAdResultListener: DefaultAdResultListener) {
        AdLogger.getLogger().d("DefaultDBManager", "take local default ad, code seat id is $codeSeatId")
        // A zero count returns without calling the listener at all. A negative count still runs
        // the scan, but the count check below skips every row, so the listener gets an empty list
        // together with the statuses.
        if (adCount == 0)
            return
        val defaultAdStatusMap = DefaultAdStatusMap<String, Int>()
        // The ad type is concatenated in as an integer, while the code seat id is bound as a
        // parameter. Because rows come in descending price, the first adCount rows that pass every
        // check are the highest-priced ones.
        val sql = ("SELECT * FROM default_ad WHERE ad_type = "
                + adType
                + " AND codeSeatId = ?"
                + " ORDER BY price DESC")
        AdLogger.getLogger().d("DefaultDBManager", "get default ad from db , sql = $sql")
        val adsDTOS: MutableList<AdsDTO> = ArrayList()
        var cursor: Cursor? = null
        try {
            openDatabase()
            cursor = database?.rawQuery(sql, arrayOf(codeSeatId))
            // Creative ids collected here are removed only after the scan, so the table under the
            // open cursor is not changed while the loop runs.
            val deleteAdIds = mutableListOf<String>()
            if (cursor != null) {
                var count = 0
                while (cursor.moveToNext()) {
                    val currentDate = getCurrentDate()
                    var adCreativeId = 0L
                    val adCreativeIdIndex = cursor.getColumnIndex("ad_creative_id")
                    if (adCreativeIdIndex >= 0) {
                        adCreativeId = cursor.getLong(adCreativeIdIndex)
                    }
                    val countryWhiteIndex = cursor.getColumnIndex("default_country_white")
                    val countryBlackIndex = cursor.getColumnIndex("default_country_black")
                    val brandWhiteIndex = cursor.getColumnIndex("default_brand_white")
                    val brandBlackIndex = cursor.getColumnIndex("default_brand_black")

                    val countryWhite = if (countryWhiteIndex >= 0) cursor.getString(countryWhiteIndex) else ""
                    val countryBlack = if (countryBlackIndex >= 0) cursor.getString(countryBlackIndex) else ""
                    val brandWhite = if (brandWhiteIndex >= 0) cursor.getString(brandWhiteIndex) else ""
                    val brandBlack = if (brandBlackIndex >= 0) cursor.getString(brandBlackIndex) else ""

                    // Each rejected row gets a status code keyed by its creative id. Country and
                    // brand failures (7 and 8) only mark the row, which stays stored.
                    if (!DefaultAdValidator.isCountryAllowed(countryWhite, countryBlack)) {
                        AdLogger.getLogger().d("DefaultDBManager", "countryWhite is  $countryWhite  and  countryBlack is $countryBlack")

                        //check country whitelist and blacklist
                        defaultAdStatusMap[adCreativeId.toString()] = 7
                        continue
                    }

                    if (!DefaultAdValidator.isBrandAllowed(brandWhite, brandBlack)) {
                        AdLogger.getLogger().d("DefaultDBManager", "brandWhite is  $brandWhite  and  brandBlack is $brandBlack")
                        defaultAdStatusMap[adCreativeId.toString()] = 8
                        continue
                    }
                    //check display count, if <= 0, remove
                    val displayedMaxTimesIndex = cursor.getColumnIndex("display_max_times")
                    val displayedMaxTimes = if (displayedMaxTimesIndex >= 0) cursor.getInt(displayedMaxTimesIndex) else 0
                    AdLogger.getLogger().d("DefaultDBManager", "current ad id is $adCreativeId ------> displayed max times is $displayedMaxTimes")
                    // A cap of zero or below, including a missing column that reads as 0, marks
                    // the row with 9 and queues it for deletion.
                    if (displayedMaxTimes <= 0) {
                        defaultAdStatusMap[adCreativeId.toString()] = 9
                        deleteAdIds.add(adCreativeId.toString())
                        continue
                    }

                    //check material status
                    //主素材状态，如果主素材都不存在了，就没啥展示的必要了
                    val mainImgFilePathIndex = cursor.getColumnIndex("file_path")
                    var mainFilePath = ""
                    // When no path is read, File("") is checked, which never exists, so the row is
                    // marked 4 and deleted.
                    if (mainImgFilePathIndex > 0) {
                        mainFilePath = cursor.getString(mainImgFilePathIndex) ?: ""
                    }
                    val mainImgFile = File(mainFilePath)
                    AdLogger.getLogger().d("DefaultDBManager", "current ad id is $adCreativeId ------> main img path is  $mainFilePath")
                    if (!mainImgFile.exists()) {
                        AdLogger.getLogger().d("DefaultDBManager", "current ad id is $adCreativeId ------> main img path is not exited")
                        defaultAdStatusMap[adCreativeId.toString()] = 4
                        deleteAdIds.add(adCreativeId.toString())
                        continue
                    }
                    // 图标状态暂不判断

                    //check date, if exceed end date, remove
                    val startDateIndex = cursor.getColumnIndex("start_date")
                    val endDateIndex = cursor.getColumnIndex("end_date")
                    val startDate = if (startDateIndex >= 0) cursor.getString(startDateIndex) ?: "" else ""
                    val endDate = if (endDateIndex >= 0) cursor.getString(endDateIndex) ?: "" else ""
                    AdLogger.getLogger().d("DefaultDBManager", "current ad id is $adCreativeId ------> current date is $currentDate , endDate is $endDate")
                    // A row whose end date lies before today is marked 1 and deleted. A row whose
                    // start date is still ahead is only marked 2 and kept for a later day.
                    if (DefaultAdValidator.isDateAfter(currentDate, endDate)) {
                        defaultAdStatusMap[adCreativeId.toString()] = 1
                        deleteAdIds.add(adCreativeId.toString())
                        continue
                    }
                    AdLogger.getLogger().d("DefaultDBManager", "current ad id is $adCreativeId ------> current date is $currentDate , startDate is $startDate")
                    if (DefaultAdValidator.isDateAfter(startDate, currentDate)) {
                        defaultAdStatusMap[adCreativeId.toString()] = 2
                        continue
                    }

                    // Once adCount ads are taken, later rows still pass through the checks above,
                    // so expired or broken rows are still queued for deletion. They skip the
                    // daily-cap check, however, and get no status entry. Example: adCount 2 with
                    // five valid rows returns the two highest-priced ones and leaves no entry for
                    // the other three.
                    if (count >= adCount)
                        continue
                    //check current ad displayed max times > displayed times, and the date must be the same, if not the same date, set to 0
                    val displayedTimesIndex = cursor.getColumnIndex("displayed_times")
                    val displayedDateIndex = cursor.getColumnIndex("displayed_date")
                    val displayedDate = if (displayedDateIndex >= 0) cursor.getString(displayedDateIndex) ?: "" else ""
                    var displayedTimes = if (displayedTimesIndex >= 0) cursor.getInt(displayedTimesIndex) else 0
                    // The stored counter only applies to today; a counter from an earlier day
                    // counts as 0. Example: cap 3 with 3 displays stored yesterday gives 0 < 3, so
                    // the ad is eligible. With 3 displays stored today, the row is marked 3.
                    if (currentDate != displayedDate)
                        displayedTimes = 0
                    AdLogger.getLogger().d("DefaultDBManager", "current ad id is $adCreativeId ------> displayed times is $displayedTimes")
                    if (displayedTimes >= displayedMaxTimes) {
                        defaultAdStatusMap[adCreativeId.toString()] = 3
                        continue
                    }
                    val adBeanIndex = cursor.getColumnIndex("ad_bean")
                    val adBeanStr = if (adBeanIndex >= 0) cursor.getString(adBeanIndex) ?: "" else ""
                    // ad_bean holds the JSON that saveDefaultAds wrote. Each returned copy gets a
                    // fresh 32-character uuid, which is a random UUID with its dashes removed.
                    val adsDTO = GsonUtil.fromJson(adBeanStr, AdsDTO::class.java)
                    adsDTO.source = 4
                    adsDTO.uuid = UUID.randomUUID().toString().replace("-", "")
                    adsDTOS.add(adsDTO)
                    count++
                }

                // The ids are numeric, so they are joined straight into the IN list. The delete is
                // posted to WorkThread, so it runs on that thread rather than inside this scan.
                if (deleteAdIds.isNotEmpty()) {
                    val sql = "DELETE FROM default_ad WHERE ad_creative_id in (${TextUtils.join(",", deleteAdIds)})"
                    WorkThread.getInstance().post { executeDelete(sql) }
                }
            }
        } catch (e: Exception) {
            // A failure is logged, and the listener still receives whatever ads were collected
            // before it happened.
            AdLogger.getLogger().e("DefaultDBManager", Log.getStackTraceString(e))
        } finally {
            if (cursor != null && !cursor.isClosed) cursor.close()
        }
        // The status map is passed only in its string form.
        defaultAdResultListener.onResult(adsDTOS, defaultAdStatusMap.toString())
    }

    /**
     * 删除表中数据
     * @param deleteSql
     */
    private fun executeDelete(deleteSql: String) {
        // This does not call openDatabase itself. It uses the handle that queryDefaultAds opened
        // before posting it.
        database?.execSQL(deleteSql)
    }

    fun saveDefaultAds(adType: Int, ads: List<DefaultAdDTO?>) {
        //get highest ads request version
        var cursor: Cursor? = null
        try {
            //open transaction
            openDatabase()
            // Every delete and insert below runs in one transaction. endTransaction in finally
            // commits only if setTransactionSuccessful was reached; otherwise all of them are
            // rolled back.
            database?.beginTransaction()
            // An empty list clears the whole ad type. The return still passes through finally,
            // which closes the transaction and commits it.
            if (ads.isEmpty()) {
                AdLogger.getLogger().d("DefaultDBManager", "ads is empty or null")

                val delSql = "DELETE FROM default_ad WHERE ad_type = $adType"
                database?.execSQL(delSql)
                database?.setTransactionSuccessful()
                return
            }

            // The version is read from the first row returned. The new batch uses that value plus
            // one, or 0 when no row of this type exists.
            val sql = "SELECT ad_request_ver FROM default_ad WHERE ad_type = $adType;"
            cursor = database?.rawQuery(sql, null)
            var adVersion = 0
            if (cursor != null && cursor.moveToFirst()) {
                val adVersionIndex = cursor.getColumnIndex("ad_request_ver")
                if (adVersionIndex >= 0) {
                    adVersion = cursor.getInt(adVersionIndex) + 1
                }
            }

            //store ads
            for (adDTO in ads) {
                if (adDTO == null)
                    continue

                // Entries of another type are skipped, so each call only rewrites rows of adType.
                if (adDTO.adType != adType) {
                    AdLogger.getLogger().d("DefaultDBManager", "ad type is ${adDTO.adType}, current is $adType")
                    continue
                }
                val currentDate = getCurrentDate()
                //判断当前日期是否已超过endDate
                if (DefaultAdValidator.isDateAfter(currentDate, adDTO.endDate)) {
                    AdLogger.getLogger().d("DefaultDBManager", "ad end date is ${adDTO.endDate}")
                    continue
                }

                // When buildAdBean gives null, the ad is skipped.
                val adsProtocolBean = DefaultAdValidator.buildAdBean(adDTO, adType) ?: continue

                // For ad type 2 with one of these three material styles, the logo URL supplies the
                // stored file path; otherwise the main image URL does. queryDefaultAds later
                // checks that path exists.
                val imgUrl = if (adDTO.adType == 2 &&
                        (TextUtils.equals(adsProtocolBean.materialStyle, "B20301") ||
                                TextUtils.equals(adsProtocolBean.materialStyle, "B20302") ||
                                TextUtils.equals(adsProtocolBean.materialStyle, "B20303"))) {
                    adDTO.logoUrl
                } else {
                    adDTO.mainIngUrl
                }

                val codeSeatId = adDTO.codeSeatId ?: ""
                val startDate = adDTO.startDate ?: ""
                val endDate = adDTO.endDate ?: ""
                val realTimeDisplayLimit = adDTO.showMaxOfDay
                val countryWhite = adDTO.countryWhite ?: ""
                val countryBlack = adDTO.countryBlack ?: ""
                val brandWhite = adDTO.brandWhite ?: ""
                val brandBlack = adDTO.brandBlack ?: ""
                val adBean = GsonUtil.toJson(adsProtocolBean) ?: ""
                // A row that clashes on a unique key is replaced. Columns not listed, such as
                // displayed_times and displayed_date, take their column defaults in the new row.
                // The trailing numbers are bind positions.
                val insertSql = "INSERT OR REPLACE INTO default_ad (" +
                        "ad_creative_id," +     //0
                        "codeSeatId, " +        //1
                        "ad_type, " +           //2
                        "price, " +             //3
                        "ad_request_ver, " +    //4
                        "start_date, " +        //5
                        "end_date, " +          //6
                        "display_max_times, " + //7
                        "file_path, " +         //8
                        "default_country_white, " +  //9
                        "default_country_black, " +  //10
                        "default_brand_white, " +    //11
                        "default_brand_black, " +    //12
                        "ad_bean) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);"
                if (AdManager.isDebug())
                    AdLogger.getLogger().d("DefaultDBManager", insertSql)
                // Values follow the column order above. showMaxOfDay becomes display_max_times,
                // the daily cap that queryDefaultAds enforces.
                database?.execSQL(insertSql, arrayOf<Any?>(
                        adsProtocolBean.adCreativeId,
                        codeSeatId,
                        adType,
                        adsProtocolBean.firstPrice, //3
                        adVersion,
                        startDate,
                        endDate,
                        realTimeDisplayLimit,  //7
                        DefaultAdValidator.toFilePath(imgUrl),
                        countryWhite,
                        countryBlack,
                        brandWhite,
                        brandBlack, //12
                        adBean
                ))
            }

            // Example: stored rows are at version 3 and this batch is written at 4, so this
            // removes the version-3 rows the batch did not replace. With no earlier rows the
            // version is 0, and this deletes nothing.
            val deleteOldVersionsSql = "DELETE FROM default_ad WHERE ad_type = $adType AND ad_request_ver < $adVersion"
            database?.execSQL(deleteOldVersionsSql)
            database?.setTransactionSuccessful()
        } catch (e: Exception) {
            AdLogger.getLogger().e("DefaultDBManager", Log.getStackTraceString(e))
        } finally {
            // The inner try stops a failure during close or endTransaction from escaping the
            // method.
            try {
                if (cursor != null && !cursor.isClosed)
                    cursor.close()
                database?.endTransaction()
            } catch (e: Throwable) {
                AdLogger.getLogger().e("DefaultDBManager", Log.getStackTraceString(e))
            }
        }
    }

    /**
     * Counts one display for a creative, and restarts the count when the day has changed since the
     * last display.
     */
    fun recordDisplay(adCreativeId: Long) {
        val sql = "SELECT displayed_times, displayed_date FROM default_ad WHERE ad_creative_id = $adCreativeId"
        var cursor: Cursor? = null
        try {
            openDatabase()
            cursor = database?.rawQuery(sql, null)
            if (cursor != null) {
                // Only the first matching row's values are read. If no row matches, reading the
                // cursor throws; the exception is logged and nothing is written.
                cursor.moveToFirst()
                val displayedTimesIndex = cursor.getColumnIndex("displayed_times")
                val displayedDateIndex = cursor.getColumnIndex("displayed_date")
                val oldDisplayedTime = if (displayedTimesIndex >= 0) cursor.getInt(displayedTimesIndex) else 0
                val oldDate = if (displayedDateIndex >= 0) cursor.getString(displayedDateIndex) ?: "" else ""
                val currentDate = getCurrentDate()

                // if the recorded date is empty or the current date, new display times is old record + 1; otherwise, record = 1
                val newDisplayedTimes = if (oldDate.isEmpty() || oldDate == currentDate) (oldDisplayedTime + 1) else 1

                // The update applies to every row with this creative id. The stored date has the
                // same format that queryDefaultAds compares against.
                val updateSql = "UPDATE default_ad SET displayed_times = $newDisplayedTimes , displayed_date = '$currentDate'  WHERE ad_creative_id = $adCreativeId"
                database?.execSQL(updateSql)
            }
        } catch (e: Exception) {
            AdLogger.getLogger().e("DefaultDBManager", Log.getStackTraceString(e))
        } finally {
            if (cursor != null && !cursor.isClosed) cursor.close()
        }
    }

    /**
     * A fun interface, so callers can pass a lambda. queryDefaultAds calls it once, on the calling
     * thread, before returning.
     */
    fun interface DefaultAdResultListener {
        fun onResult(ads: MutableList<AdsDTO>, defaultAdStatusStr: String)
    }

}
