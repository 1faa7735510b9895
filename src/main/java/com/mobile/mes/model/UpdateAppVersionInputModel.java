/*
 * Request parameters with a type code, a version number and a type, set either through the
 * three-argument constructor or one setter at a time.
 */
package com.mobile.mes.model;

public class UpdateAppVersionInputModel {
	private String TypeCode;
	private String VersionNum;
	private String type;

	public UpdateAppVersionInputModel() {
	}

	public UpdateAppVersionInputModel(String typeCode, String versionNum,
			String Type) {
		this.TypeCode = typeCode;
		this.VersionNum = versionNum;
		// The parameter named Type fills the lower-case type field, which is separate from
		// TypeCode.
		this.type=Type;
	}

	public String getTypeCode() {
		return TypeCode;
	}

	public void setTypeCode(String typeCode) {
		TypeCode = typeCode;
	}

	public String getVersionNum() {
		return VersionNum;
	}

	public void setVersionNum(String versionNum) {
		VersionNum = versionNum;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
