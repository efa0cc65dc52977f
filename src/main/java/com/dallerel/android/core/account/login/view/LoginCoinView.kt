/*
 * A constraint-layout widget that inflates its coin layout into itself and shows a coin amount as
 * text. Every constructor runs initView, so the text view reference is set before setCoinNumber
 * can be called.
 */
package com.dallerel.android.core.account.login.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dallerel.android.core.R

class LoginCoinView : ConstraintLayout {
    private var mCoinNumText: TextView? = null

    constructor(context: Context) : super(context, null) {
        initView()
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(
        context, attributeSet, 0
    ) {
        initView()
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context, attributeSet, defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.activity_tp_login_coin_view, this)
        mCoinNumText = findViewById(R.id.tx_coin_number)
    }

    fun setCoinNumber(coinNum: Int?) {
        if (mCoinNumText != null) {
            // For 50 the label reads "+50Rs"; a null amount is concatenated as "+nullRs".
            mCoinNumText!!.text = "+" + coinNum + "Rs"
        }
    }
}
