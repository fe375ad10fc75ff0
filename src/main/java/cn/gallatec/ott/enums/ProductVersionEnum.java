/*
 * A single TV version whose getName returns the string it was built with.
 */
package cn.gallatec.ott.enums;

/**
 * 产品版本，name 为基础平台的 appVer
 */
public enum ProductVersionEnum {
    TV("TV");

    String name;
    ProductVersionEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
