/*
 * Holds a single nested CANBean of vehicle readings, reached through getCAN and setCAN. CANBean
 * keeps every reading as a String except ect, which is an int, so callers parse the numbers
 * themselves.
 */
package com.welvevo.naviafleet.models;

public class Extra {

    /**
     * Stays null until setCAN is called.
     */
    private CANBean CAN;

    public CANBean getCAN() {
        return CAN;
    }

    public void setCAN(CANBean CAN) {
        this.CAN = CAN;
    }

    /**
     * Plain holder of readings with one getter and setter per field and no checks or conversion.
     */
    public static class CANBean {

        private String eh;
        /**
         * As a primitive int this reads 0 when never set, so a missing value looks the same as a
         * real zero.
         */
        private int ect;
        private String fcr;
        private String rpm;
        private String dist;
        private String feco;
        private String flev1;
        private String tfusd;

        public String getEh() {
            return eh;
        }

        public void setEh(String eh) {
            this.eh = eh;
        }

        public int getEct() {
            return ect;
        }

        public void setEct(int ect) {
            this.ect = ect;
        }

        public String getFcr() {
            return fcr;
        }

        public void setFcr(String fcr) {
            this.fcr = fcr;
        }

        public String getRpm() {
            return rpm;
        }

        public void setRpm(String rpm) {
            this.rpm = rpm;
        }

        public String getDist() {
            return dist;
        }

        public void setDist(String dist) {
            this.dist = dist;
        }

        public String getFeco() {
            return feco;
        }

        public void setFeco(String feco) {
            this.feco = feco;
        }

        public String getFlev1() {
            return flev1;
        }

        public void setFlev1(String flev1) {
            this.flev1 = flev1;
        }

        public String getTfusd() {
            return tfusd;
        }

        public void setTfusd(String tfusd) {
            this.tfusd = tfusd;
        }
    }
}
