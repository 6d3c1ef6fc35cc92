/*
 * Holds the remembered login fields that AccountStore saves and loads: current login type, account
 * name and token, three recent account names, an open type code and a list of email users. It can
 * be passed through a Parcel, writing and reading the fields in one fixed order. addEmailUser
 * keeps the email list most-recent-first, and both adding and reading trim it to three entries.
 */
package com.rallevia.android.sdk.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.rallevia.android.sdk.device.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

public class SavedAccounts implements Parcelable {

    public int loginType;
    public String loginAccount;
    public String loginToken;
    public String firstAccount;
    public String secondAccount;
    public String thirdAccount;
    public int openType;
    public List<String> emailUsers;

    public SavedAccounts() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (int, five strings, int, list);
     * changing one side without the other misreads every later field.
     */
    public static Parcelable.Creator<SavedAccounts> CREATOR = new Parcelable.Creator<SavedAccounts>() {
        @Override
        public SavedAccounts createFromParcel(Parcel parcel) {
            SavedAccounts result = new SavedAccounts();
            result.setLoginType(parcel.readInt());
            result.setLoginAccount(parcel.readString());
            result.setLoginToken(parcel.readString());
            result.setFirstAccount(parcel.readString());
            result.setSecondAccount(parcel.readString());
            result.setThirdAccount(parcel.readString());
            result.setOpenType(parcel.readInt());
            // A fresh list is created before readList fills it, so a parcelled object always has a
            // non-null email list.
            result.emailUsers = new ArrayList<>();
            parcel.readList(result.emailUsers, String.class.getClassLoader());
            return result;
        }

        @Override
        public SavedAccounts[] newArray(int size) {
            return new SavedAccounts[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFirstAccount() {
        return firstAccount;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setSecondAccount(String secondAccount) {
        this.secondAccount = secondAccount;
    }

    public String getSecondAccount() {
        return secondAccount;
    }

    public String getThirdAccount() {
        return thirdAccount;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(loginType);
        out.writeString(loginAccount);
        out.writeString(loginToken);
        out.writeString(firstAccount);
        out.writeString(secondAccount);
        out.writeString(thirdAccount);
        out.writeInt(openType);
        out.writeList(emailUsers);
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public void setFirstAccount(String firstAccount) {
        this.firstAccount = firstAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public int getOpenType() {
        return openType;
    }

    public void setThirdAccount(String thirdAccount) {
        this.thirdAccount = thirdAccount;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    /**
     * Removes only the first equal entry; a null list makes this a no-op.
     */
    public void removeEmailUser(String email) {
        if (emailUsers == null) {
            return;
        }
        emailUsers.remove(email);
    }

    /**
     * Returns at most the three most recent email users.
     */
    public List<String> getEmailUsers() {
        // The empty list is new on each call and not stored, so items added to it are lost;
        // otherwise the stored list itself is returned and changes to it affect this object.
        if (emailUsers == null) {
            return new ArrayList<>();
        }
        // The field is replaced by a copy of the first three, so no view of the old list is kept.
        if (emailUsers.size() > 3) {
            emailUsers = new ArrayList<>(emailUsers.subList(0, 3));
        }
        return emailUsers;
    }

    /**
     * Stores the given list itself, not a copy, and allows more than three entries until
     * getEmailUsers or addEmailUser trims it.
     */
    public void setEmailUsers(ArrayList<String> emailUsers) {
        this.emailUsers = emailUsers;
    }

    /**
     * Moves a valid email to the front of the list, keeping at most three entries.
     */
    public void addEmailUser(String email) {
        // Values rejected by ValidationUtils.isEmail are ignored, so non-email names never enter
        // the list.
        if (!ValidationUtils.isEmail(email)) {
            return;
        }
        if (emailUsers == null) {
            emailUsers = new ArrayList<>();
        }
        // Removing first keeps each address once: with [a,b,c], adding b gives [b,a,c], and adding
        // d gives [d,a,b,c], trimmed to [d,a,b].
        emailUsers.remove(email);
        emailUsers.add(0, email);

        if (emailUsers.size() > 3) {
            emailUsers = new ArrayList<>(emailUsers.subList(0, 3));
        }
    }
}
