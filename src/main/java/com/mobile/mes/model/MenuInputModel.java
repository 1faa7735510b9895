/*
 * Request parameters holding a module, a token and a type. The three-argument constructor fills
 * all three, while the empty one leaves them null for the setters.
 */
package com.mobile.mes.model;

public class MenuInputModel {
	public MenuInputModel(){
	}
	public MenuInputModel(String module ,String token ,String type){
		this.module = module;
		// The token argument is stored in the _TK field.
		this._TK = token;
		this.type = type;
	}
	private String module;
	private String _TK;
	private String type;
	public String getModule() {
		return module;
	}
	public void setModule(String module) {
		this.module = module;
	}
	public String get_TK() {
		return _TK;
	}
	public void set_TK(String _TK) {
		this._TK = _TK;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
