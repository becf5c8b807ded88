/*
 * Parcelable node in a form tree. Each item holds an index, a name, a type code, constraints,
 * options and an answer string, and it may hold child items. setAnswer(FormBean) copies answers
 * from another tree into this one by matching form_index depth-first. toString and toValue print
 * the tree recursively. writeToParcel and CREATOR read and write the fields in one fixed order
 * that both must keep.
 */
package com.garrilor.goform.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 表单填写内容属性类的JAVA类
 */
public class FormBean implements Parcelable {

	/** 表单项ID */
	private String form_index;

	/** 表单项名称 */
	private String form_name;

	/**
	 * 0：正整数
	 * 
	 * 1：最大长度为N字符串(N:-1表示没有限制) ；
	 * 
	 * 2：字符串；
	 * 
	 * 3：浮点数 ；
	 * 
	 * 4:时间
	 * 
	 * 5:地点
	 * 
	 * 6:表单列表
	 * 
	 * 7:说明模块
	 * 
	 * 8:是否选择
	 * 
	 * 9:列表项(选择列表)；
	 * 
	 * 11:多选一菜单项；
	 * 
	 * 12:多选列表项（其选择包含选择子项）
	 * 
	 * 13:整数
	 */
	private int local_type;

	/**
	 * 当子选项属性为1时：0：多选一开关, 1：多选开关
	 * 
	 * 当子选项属性为2时：0：是否输入地点，1：次不输入地点
	 * 
	 * ...
	 * 
	 * default:无效
	 */
	private int child_relation;

	/** 限制输入字数（-1：无限制）只针对表单类型为2时，有效 */
	private int max_length;

	/**
	 * Nested items. Null means a leaf, which setAnswer, toString and toValue all check for.
	 */
	private List<FormBean> childs;

	/** 选择填写项 */
	private List<FillFormOptionItem> option_array;

	/**
	 * 是否为隐藏项，默认为false
	 */
	private boolean invisable = false;

	/** 用户输入或者选择项 一定为字符串类型 */
	private String answer;

	/** 备注 考生编号:00124124 如：查询政策，政策咨询编号 等描述信息 */
	private String description;

	/** 描述——《新增要件》 */
	private String direction;

	/**
	 * local_type为4，地点描述用两个标识之间代表地点 标识（*），来作为地点选择列表标识;如下
	 * 
	 * ： "选择区域*中原区*二七区*管城回族区*金水区*"；
	 */
	private List<String> statistics;

	public FormBean() {
	}

	public FormBean(Parcel in) {
	}

	/**
	 * When the indexes match, it copies the answer and passes each own child the source child at
	 * the same position, so the source needs at least as many children. Otherwise it tries each
	 * child in order and stops at the first that accepts. A null source index never matches.
	 * Example: root "1" with children "2","3" and source "3": the root misses, "2" returns false,
	 * "3" copies the answer and true is returned.
	 */
	public boolean setAnswer(FormBean answer) {
		if (answer.form_index != null && answer.form_index.equals(this.form_index)) {
			this.answer = answer.answer;
			if (this.childs != null) {
				for (int i = 0; i < this.childs.size(); i++) {
					FormBean bean = this.childs.get(i);
					// Pairs children by position and ignores the result. A child whose index
					// differs from the source child searches its own subtree for a match.
					bean.setAnswer(answer.getChilds().get(i));
				}
			}
			return true;
		} else if (this.childs != null) {
			for (FormBean bean : this.childs) {
				if (bean.setAnswer(answer)) {
					return true;
				}
			}
		}
		return false;
	}

	public int getMax_length() {
		return max_length;
	}

	public void setMax_length(int max_length) {
		this.max_length = max_length;
	}

	public List<FillFormOptionItem> getOption_array() {
		return option_array;
	}

	public void setOption_array(List<FillFormOptionItem> option_array) {
		this.option_array = option_array;
	}

	public boolean isInvisable() {

		return invisable;
	}

	public void setInvisable(boolean invisable) {
		this.invisable = invisable;
	}

	/**
	 * This pair and getDescription/setDescription read and write the same description field.
	 */
	public String getDiscription() {
		return description;
	}

	public void setDiscription(String discription) {
		this.description = discription;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public List<String> getStatistics() {
		return statistics;
	}

	public void setStatistics(List<String> statistics) {
		this.statistics = statistics;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public int getChild_relation() {
		return child_relation;
	}

	public void setChild_relation(int child_relation) {
		this.child_relation = child_relation;
	}

	public String getForm_index() {
		return form_index;
	}

	public void setForm_index(String form_index) {
		this.form_index = form_index;
	}

	public String getForm_name() {
		return form_name;
	}

	public void setForm_name(String form_name) {
		this.form_name = form_name;
	}

	public int getLocal_type() {
		return local_type;
	}

	public void setLocal_type(int local_type) {
		this.local_type = local_type;
	}

	public List<FormBean> getChilds() {
		return childs;
	}

	public void setChilds(List<FormBean> childs) {
		this.childs = childs;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		String info = "index: " + form_index + " name: " + form_name + " local_type: " + local_type + " answer: "
				+ answer;
		sb.append(info + "\n");
		int i = 0;
		if (childs != null && childs.size() > 0) {
			for (FormBean fbi : childs) {
				sb.append("child " + i + "[ " + fbi.toString() + "]");
				i++;
			}
			sb.append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * Same recursive layout as toString, limited to index and answer.
	 */
	public String toValue(){
		StringBuffer sb = new StringBuffer();
		String info = "index: " + form_index + " answer: " + answer;
		sb.append(info + "\n");
		int i = 0;
		if (childs != null && childs.size() > 0) {
			for (FormBean fbi : childs) {
				sb.append("child " + i + "[ " + fbi.toValue() + "]");
				i++;
			}
			sb.append("\n");
		}
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes must match the reads in CREATOR exactly. Adding a field means
		// adding it at the same position in both.
		dest.writeString(this.form_index);
		dest.writeString(this.form_name);
		dest.writeInt(this.local_type);
		dest.writeInt(this.child_relation);
		dest.writeInt(this.max_length);
		// writeList writes each child through writeValue, so the nested FormBeans are parceled
		// recursively.
		dest.writeList(this.childs);
		dest.writeString(this.answer);
		dest.writeString(this.description);
		dest.writeList(this.statistics);
		dest.writeInt(this.invisable ? 1 : 0);
		dest.writeList(this.option_array);
		dest.writeString(this.direction);
	}

	public static final Parcelable.Creator<FormBean> CREATOR = new Parcelable.Creator<FormBean>() {
		public FormBean createFromParcel(Parcel in) {
			FormBean bean = new FormBean();
			bean.form_index = in.readString();
			bean.form_name = in.readString();
			bean.local_type = in.readInt();
			bean.child_relation = in.readInt();
			bean.max_length = in.readInt();
			// readArrayList rebuilds the lists with the given class loader and yields null where a
			// null list was written.
			bean.childs = in.readArrayList(FormBean.class.getClassLoader());
			bean.answer = in.readString();
			bean.description = in.readString();
			bean.statistics = in.readArrayList(String.class.getClassLoader());
			// The boolean travels as int 1 or 0.
			bean.invisable = in.readInt() > 0 ? true : false;
			bean.option_array = in.readArrayList(FillFormOptionItem.class.getClassLoader());
			bean.direction = in.readString();
			return bean;
		}

		public FormBean[] newArray(int size) {
			return new FormBean[size];
		}
	};
}
