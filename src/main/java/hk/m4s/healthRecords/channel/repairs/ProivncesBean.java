/*
 * Holds one province entry: a key, a name and its CityBean list, each read and written through a
 * plain getter and setter.
 */
package hk.m4s.healthRecords.channel.repairs;

import java.util.List;

public class ProivncesBean {
    private String pro_key;

    public String getPro_key() {
        return pro_key;
    }

    public void setPro_key(String pro_key) {
        this.pro_key = pro_key;
    }

    public String getNames() {
        return names;
    }

    public void setNames(String names) {
        this.names = names;
    }

    public List<CityBean> getCity_list() {
        return city_list;
    }

    public void setCity_list(List<CityBean> city_list) {
        this.city_list = city_list;
    }

    private String names;
   private List<CityBean>  city_list;

}
