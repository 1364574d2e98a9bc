// Stand-in for the bank card OCR SDK's com.ocr.bank.card.scan.model.BankCardInfo (also standing for
// the obfuscated com.a.a.a.a.c.a): the recognised card, filled by the BankCardRecognizer stand-in.
package com.ocr.bank.card.scan.model;

import java.io.Serializable;

/**
 * A recognised bank card: number and what its BIN tells ("" for a BIN the table lacks).
 */
public class BankCardInfo implements Serializable {
    private final String num;
    private final String bankName;
    private final String cardName;
    private final String cardType;

    public BankCardInfo(String num, String bankName, String cardName, String cardType) {
        this.num = num;
        this.bankName = bankName;
        this.cardName = cardName;
        this.cardType = cardType;
    }

    /** the card number, digits only */
    public String getNum() {
        return num;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardName() {
        return cardName;
    }

    /** 借记卡 (debit) or 贷记卡 (credit) */
    public String getCardType() {
        return cardType;
    }
}
