/*
 * Keeps game resource balances in one nested JSON object, where each resource type maps to an
 * object of currency types and each currency holds an integer count. Instance methods act on the
 * object's own m_resObj by passing it to companion functions that accept any JSONObject of the
 * same shape. Reads fall back to an empty object or 0 when a key is missing. Adding and
 * subtracting both read the current count, change it, then write it back.
 */
package com.quanevo.dominiclub

import org.json.JSONObject
import kotlin.math.abs

class GameRes {

    var m_resObj: JSONObject = JSONObject()

    enum class ResType(val _field: String) {
        COINS("COINS"),
        CRYSTALS("CRYSTALS")
    }

    enum class TypeBonusServer(val _field: String) {
        registrationBonus("registrationBonus"),
        inviteBonus("inviteBonus")
    }

    enum class CurrencyType(val _field: String) {
        ADS("ADS"),
        FREE("FREE"),
        PAID("PAID")
    }

    /**
     * Starts every type and currency pair at 0, so a new instance serializes with all six counts
     * present.
     */
    init {
        ResType.values().forEach {
            val resCurrenciesList = JSONObject()
            CurrencyType.values().forEach { currencyType ->
                resCurrenciesList.put(currencyType._field, 0)
            }
            m_resObj.put(it._field, resCurrenciesList)
        }
    }

    fun getResByType(resType: ResType): JSONObject {
        return getResByType(m_resObj, resType)
    }

    fun getResByTypeAndCurrency(resType: ResType, resCurrency: CurrencyType): Int {
        return getResByTypeAndCurrency(m_resObj, resType, resCurrency)
    }

    fun getResTotalByType(resType: ResType): Int {
        return getResTotalByType(m_resObj, resType)
    }

    fun toJSON(): String {
        return m_resObj.toString();
    }

    fun addResByTypeAndCurrency(resType: ResType, resCurrency: CurrencyType, resValue: Int) {
        addResByTypeAndCurrency(m_resObj, resType, resCurrency, resValue)
    }

    companion object staticFields {

        @JvmStatic
        fun getResTotalByTypeCPP(resObj: JSONObject, resType: String): Int {
            return getResTotalByType(resObj, ResType.valueOf(resType))
        }

        /**
         * Returns the stored nested object itself when present, so writes to it change resObj; a
         * missing type yields a new detached object.
         */
        fun getResByType(resObj: JSONObject, resType: ResType): JSONObject {
            if (resObj.has(resType._field)) {
                return resObj.getJSONObject(resType._field)
            }
            return JSONObject()
        }

        fun setResByType(resObj: JSONObject, resType: ResType, resValue: JSONObject) {
            resObj.put(resType._field, resValue)
        }

        fun getResByTypeAndCurrency(resObj: JSONObject, resType: ResType, resCurrency: CurrencyType): Int {
            val resTypeObj = getResByType(resObj, resType)

            if (resTypeObj.has(resCurrency._field)) {
                return resTypeObj.getInt(resCurrency._field)
            }
            return 0
        }

        fun setResByTypeAndCurrency(resObj: JSONObject, resType: ResType, resCurrency: CurrencyType, resValue: Int) {
            getResByType(resObj, resType).put(resCurrency._field, resValue)
        }

        /**
         * Sums the counts of all three currency types; with ADS 2, FREE 5 and PAID 0 it returns 7.
         */
        fun getResTotalByType(resObj: JSONObject, resType: ResType): Int {
            var resTotalValue = 0
            CurrencyType.values().forEach {
                resTotalValue += getResByTypeAndCurrency(resObj, resType, it)
            }
            return resTotalValue
        }

        fun addResByTypeAndCurrency(resObj: JSONObject, resType: ResType, resCurrency: CurrencyType, resValue: Int) {
            var currentRes = getResByTypeAndCurrency(resObj, resType, resCurrency)
            // Only the magnitude is used, so adding -5 to a count of 10 stores 15.
            currentRes += abs(resValue)
            setResByTypeAndCurrency(resObj, resType, resCurrency, currentRes)
        }

        fun subResByTypeAndCurrency(resObj: JSONObject, resType: ResType, resCurrency: CurrencyType, resValue: Int) {
            var currentRes = getResByTypeAndCurrency(resObj, resType, resCurrency)
            // Only the magnitude is subtracted and no lower bound is kept, so subtracting 5 from 2
            // stores -3.
            currentRes -= abs(resValue)
            setResByTypeAndCurrency(resObj, resType, resCurrency, currentRes)
        }
    }    
}
