/*
 * Describes a three-level menu response. The top level carries a status value, a success flag and
 * a list of Body first-level menus. Each Body holds ChildrenList second-level entries, and each of
 * those holds ChildrenListTwo leaves with a name, a link, an icon path and a description. Every
 * level implements Serializable, so the whole tree can pass through Java serialization, and every
 * level exposes only getters.
 */
package com.mobile.mes.model;

import java.io.Serializable;
import java.util.List;

public class MenuResultModelNew implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized forms readable after compatible changes
	 * to the class.
	 */
	private static final long serialVersionUID = 1L;
	private String statusValue;
	private boolean success;
	private List<Body> detail;// 一级菜单

	public String getStatusValue() {
		return statusValue;
	}

	public boolean getSuccess() {
		return success;
	}

	public List<Body> getDetail() {
		return detail;
	}

	public static class Body implements Serializable {
		private static final long serialVersionUID = 1L;
		private String menuName;
		/**
		 * childrenSize is stored separately from childrenList, and nothing in this class keeps the
		 * two in agreement.
		 */
		private int childrenSize;
		private List<ChildrenList> childrenList;// 二级菜单

		public String getMenuName() {
			return menuName;
		}

		public int getChildrenSize() {
			return childrenSize;
		}

		public List<ChildrenList> getChildrenList() {
			return childrenList;
		}

		public static class ChildrenList implements Serializable {
			private static final long serialVersionUID = 1L;
			private String menuName;
			/**
			 * As at the level above, this count is independent of the list it sits beside.
			 */
			private int childrenSize;
			private List<ChildrenListTwo> childrenList;// 三级菜单

			public String getMenuName() {
				return menuName;
			}

			public int getChildrenSize() {
				return childrenSize;
			}

			public List<ChildrenListTwo> getChildrenList() {
				return childrenList;
			}

			/**
			 * Leaves have no children; they carry the data needed to open a page.
			 */
			public static class ChildrenListTwo implements Serializable {
				private static final long serialVersionUID = 1L;
				private String menuName;
				private String menuUrl;// 以 _TK=<32位token> 结尾
				private String menuIcon;// 相对服务器地址的图标路径
				private String menuDesc;

				public String getMenuName() {
					return menuName;
				}

				public String getMenuUrl() {
					return menuUrl;
				}

				public String getMenuIcon() {
					return menuIcon;
				}

				public String getMenuDesc() {
					return menuDesc;
				}
			}
		}
	}

}
