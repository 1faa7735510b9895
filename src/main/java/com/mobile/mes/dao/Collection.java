package com.mobile.mes.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Entity for a saved collection; UID, URL, name, account, icon and function icon cross a Parcel,
 * CreatePDateTime is lost on the way.
 */
public class Collection implements Parcelable{

    private Long UID;
    
    private String URL;
    
    private String CollectionName;

    private Date CreatePDateTime;
    
    private String Account;
    
    private String CollectionIcon;
    
    private int FunctionIcon;

    public Collection() {
    }

    public Collection(Long UID) {
        this.UID = UID;
    }

    public Collection(Long UID, String URL, String CollectionName, Date CreatePDateTime, String Account, String CollectionIcon) {
        this.UID = UID;
        this.URL = URL;
        this.CollectionName = CollectionName;
        this.CreatePDateTime = CreatePDateTime;
        this.Account = Account;
        this.CollectionIcon = CollectionIcon;
    }

    public Long getUID() {
        return UID;
    }

    public void setUID(Long UID) {
        this.UID = UID;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getCollectionName() {
        return CollectionName;
    }

    public void setCollectionName(String CollectionName) {
        this.CollectionName = CollectionName;
    }

    public Date getCreatePDateTime() {
        return CreatePDateTime;
    }

    public void setCreatePDateTime(Date CreatePDateTime) {
        this.CreatePDateTime = CreatePDateTime;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String Account) {
        this.Account = Account;
    }

	public String getCollectionIcon() {
		return CollectionIcon;
	}

	public void setCollectionIcon(String collectionIcon) {
		CollectionIcon = collectionIcon;
	}
	
	

	public int getFunctionIcon() {
		return FunctionIcon;
	}

	public void setFunctionIcon(int functionIcon) {
		FunctionIcon = functionIcon;
	}
	
	
	public static final Parcelable.Creator<Collection> CREATOR = new Creator<Collection>() {
		
		@Override
		public Collection[] newArray(int size) {
			return new Collection[size];
		}

		@Override
		public Collection createFromParcel(Parcel source) {
			// Read order must match writeToParcel exactly: UID, URL, name, account, icon, function icon.
			// CreatePDateTime always comes back null.
			Collection collection = new Collection((Long) source.readValue(Long.class.getClassLoader()),source.readString(),source.readString(),null,source.readString(),source.readString());
			collection.setFunctionIcon(source.readInt());
			return collection;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null UID (the module and add cells) is written as null and read back as null.
		dest.writeValue(UID);
		dest.writeString(URL);
		dest.writeString(CollectionName);
		dest.writeString(Account);
		dest.writeString(CollectionIcon);
		dest.writeInt(FunctionIcon);
	}

}
