/*
 * Holds region, province, a check flag, a list of WeightBean entries and a nested city entry.
 * These are exposed both as public fields and through getters and setters, so code can bypass the
 * accessors. WeightBean pairs min and max Strings with two ObBean entries of per and price, and
 * SeniorCityBean holds a city name with its own weight list. Every nested type is Serializable, so
 * the whole tree can be serialized together.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 高级设置
 */

public class SeniorBean implements Serializable {
    public static final long serialVersionUID = 8089313952538130537L;
    public String region;
    public String province;
    public boolean ischeck;
    /**
     * The list is held by reference: setWeight stores the caller's list and getWeight returns that
     * same list, so edits through either side are shared.
     */
    public List<WeightBean> weight;
    public SeniorCityBean city;

    public SeniorCityBean getCity() {
        return city;
    }

    public void setCity(SeniorCityBean city) {
        this.city = city;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public List<WeightBean> getWeight() {
        return weight;
    }

    public void setWeight(List<WeightBean> weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        // Lists print element by element, and city prints through SeniorCityBean.toString.
        // WeightBean has no toString of its own, so each weight entry prints as its class name and
        // hash.
        return "SeniorBean{" +
                "province='" + province + '\'' +
                ", ischeck=" + ischeck +
                ", region='" + region + '\'' +
                ", weight=" + weight +
                ", city=" + city +
                '}';
    }

    /**
     * No serialVersionUID is declared here, in ObBean or in SeniorCityBean, so the JVM computes
     * one from each class's shape. Any field change therefore stops older serialized data from
     * loading.
     */
    public static class WeightBean implements Serializable {
        private String min;
        private String max;
        private ObBean first;
        private ObBean second;

        public String getMin() {
            return min;
        }

        public void setMin(String min) {
            this.min = min;
        }

        public String getMax() {
            return max;
        }

        public void setMax(String max) {
            this.max = max;
        }

        public ObBean getFirst() {
            return first;
        }

        public void setFirst(ObBean first) {
            this.first = first;
        }

        public ObBean getSecond() {
            return second;
        }

        public void setSecond(ObBean second) {
            this.second = second;
        }

        /**
         * per and price are kept as text, so a caller must parse them before doing any arithmetic.
         */
        public static class ObBean implements Serializable {
            private String per;
            private String price;

            public String getPer() {
                return per;
            }

            public void setPer(String per) {
                this.per = per;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            @Override
            public String toString() {
                return "ObBean{" +
                        "per='" + per + '\'' +
                        ", price='" + price + '\'' +
                        '}';
            }
        }
    }

    public static class SeniorCityBean implements Serializable {
        public String cityname;
        /**
         * This uses the same WeightBean type as the top-level list, so a city carries a separate
         * weight list that is stored and returned by reference.
         */
        public List<WeightBean> weight;

        public String getCityname() {
            return cityname;
        }

        public void setCityname(String cityname) {
            this.cityname = cityname;
        }

        public List<WeightBean> getWeight() {
            return weight;
        }

        public void setWeight(List<WeightBean> weight) {
            this.weight = weight;
        }

        @Override
        public String toString() {
            return "SeniorCityBean{" +
                    "cityname='" + cityname + '\'' +
                    ", weight=" + weight +
                    '}';
        }
    }
}
