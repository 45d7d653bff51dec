package com.pelvedor.gzq.entity;

/**
 * 改装类型，与 ModifiedTypeEmtity 同一数据，按 getName 读取
 */
public class ModifiedType extends ModifiedTypeEmtity {

	public String getName() {
		return name;
	}
}
