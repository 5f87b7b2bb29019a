/*
 * Holds a delivery contact as three strings, name, telephone and address, each set and read
 * separately with no checks.
 */
package cn.com.zalrilia.lvpai.bean;

/**
 * 收货信息：姓名、电话、地址
 */
public class AddressInfoResult {

    private String name;
    private String tel;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
