/*
 * Holds one repayment bank card read from JSON and passed between Android components as a
 * Parcelable. paresRepayBank maps one JSON object to a card and parseRepayBanks applies it to each
 * element it gets. writeToParcel and CREATOR handle the six data fields in one fixed order.
 */
package com.xy.sxsdk.bean.bank;

import android.os.Parcel;
import android.os.Parcelable;

import com.xy.sxsdk.config.ApiConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepayBank implements Parcelable{

	public String icon;// icon
	public String accountname;
	public String cardkind;// 主副卡类型
	public String bankname;// 开户行
	public String cardno; // 银行卡号
	public boolean signed;// 是否已代扣签约
	
	/**
	 * Selection state only; it is not parcelled, so a card read from a Parcel has isCheck false.
	 */
	public boolean isCheck;// 选中标记

    public RepayBank(String icon, String accountname, String cardkind, String bankname, String cardno, boolean signed) {
        this.icon = icon;
        this.accountname = accountname;
        this.cardkind = cardkind;
        this.bankname = bankname;
        this.cardno = cardno;
        this.signed = signed;
    }

    public RepayBank() {
        super();
    }

    public String getCardkind() {

		// Returns the name ApiConfig.loanTypeName gives for the raw cardkind code; the parcel
		// still carries the raw field.
		return ApiConfig.loanTypeName(cardkind);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(icon);
		dest.writeString(accountname);
		dest.writeString(cardkind);
		dest.writeString(bankname);
		dest.writeString(cardno);
        // Written as 1 or 0; createFromParcel must read fields in exactly this order.
        dest.writeInt(signed ? 1 : 0);
	}
	
	public static final Creator<RepayBank> CREATOR  =new Creator<RepayBank>() {
		
		@Override
		public RepayBank[] newArray(int size) {
			return new RepayBank[size];
		}
		
		@Override
		public RepayBank createFromParcel(Parcel source) {
			RepayBank mRepayBank=new RepayBank();
			mRepayBank.icon=source.readString();
			mRepayBank.accountname=source.readString();
			mRepayBank.cardkind=source.readString();
			mRepayBank.bankname=source.readString();
			mRepayBank.cardno=source.readString();
            mRepayBank.signed=source.readInt() == 1;
			return mRepayBank;
		}
	};
	
	
	public static RepayBank paresRepayBank(JSONObject item) throws Exception {
		
		if (item == null) {
			return null;
		}

        // The JSON key imgpath fills icon; getString and getBoolean throw if any of the six keys
        // is missing.
        return new RepayBank(
                item.getString("imgpath"),
                item.getString("accountname"),
                item.getString("cardkind"),
                item.getString("bankname"),
                item.getString("cardno"),
                item.getBoolean("signed")
        );
	}

	/**
	 * Accepts an array or a single object. Any other type, including null, adds nothing. Results
	 * are appended to banks.
	 */
	public static void parseRepayBanks(Object bankJson, List<RepayBank> banks) throws Exception {
		// 解析banks
		if (bankJson instanceof JSONArray) {
			JSONArray bankJsonArray = (JSONArray) bankJson;
			for (int i = 0; i < bankJsonArray.length(); i++) {
					// getJSONObject throws if an element is not an object; cards added before that
					// remain in banks.
					banks.add(paresRepayBank(bankJsonArray.getJSONObject(i)));
			}
		} else if (bankJson instanceof JSONObject) {
			banks.add(paresRepayBank((JSONObject) bankJson));
		}
	}
}
