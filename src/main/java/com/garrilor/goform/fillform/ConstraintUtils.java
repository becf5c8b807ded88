/*
 * Integer codes naming local input constraints for form fields. Codes 1000 to 1008 cover field
 * formats such as capital letters, ID card, birth dates, phone, sex and email. Codes 10000 to
 * 10002 and 20000 cover choice-style fields, and -1 means no constraint. Two string values encode
 * a checked state.
 */
package com.garrilor.goform.fillform;

/**
 * 输入内容的一些约束
 */
public class ConstraintUtils {

	//本地定义的枚举
	public static final int LOCAL_TYPE_TEXT_PROPERTY = 1000 ;

	public static final int LOCAL_TYPE_CAPITAL_LETTERS = 1001 ;

	public static final int LOCAL_TYPE_CARD_ID = 1002 ;

	public static final int LOCAL_TYPE_BIRTH_YEAR_MONTH_DAY = 1003 ;

	public static final int LOCAL_TYPE_BIRTH_YEAR_MONTH = 1004 ;

	public static final int LOCAL_TYPE_PHONE_NUMBER = 1005 ;

	public static final int LOCAL_TYPE_SEX = 1006 ;

	public static final int LOCAL_TYPE_TELEPHONE = 1007 ;

	public static final int LOCAL_TYPE_EMAIL = 1008 ;
	//宝宝选项测试用例
	//疾病测试用例（单选+详情）
	public static final int LOCAL_TYPE_ONESELF_SINGLE_CHOICE_TO_TEXT = 20000 ;

	// 宝宝与你的关系(单选)
    public static final int LOCAL_TYPE_CHILD_RELATION_SINGLE_SELECTION = 10000 ;

	//宝宝与你的关系(多选)
	public static final int LOCAL_TYPE_CHILD_RELATION_MULTIPLE_CHOICE = 10001 ;

	//宝宝与你的关系(多选+详情)
	public static final int LOCAL_TYPE_CHILD_RELATION_MULTIPLE_CHOICE_OPEN = 10002 ;


	//本地没有任何限制
	public static final int LOCAL_TYPE_NO_PROPERTY = -1 ;




	/**
	 * Checked is stored as "0" and unchecked as "1", so code that compares these must not assume
	 * "1" means checked.
	 */
	public static final String VAL_CHECKED = "0" ;

	public static final String VAL_UN_CHECKED = "1" ;

}
