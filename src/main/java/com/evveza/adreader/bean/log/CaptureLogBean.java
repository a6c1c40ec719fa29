/*
 * Collects one failed request's diagnostics as a write-only bean. Callers set the codes and
 * message, then attach app, device, memory, network and request sub-beans through setters. No
 * class here has getters, so the values can be read back only by reflection-based code. Sub-beans
 * are held by reference, so changing one after attaching it also changes the record.
 */
package com.evveza.adreader.bean.log;

/** One diagnostics record of a failed request. */
public class CaptureLogBean {
    /**
     * The HTTP and API codes are strings, so a numeric status such as 404 must be turned into
     * "404" before it is set.
     */
    private String httpCode;
    private String apiCode;
    private String apiMsg;
    /**
     * Any sub-bean that is never set stays null in the record.
     */
    private AppBean app;
    private DeviceBean device;
    private MemoryBean memory;
    private NetBean net;
    private ReqBean req;

    public void setHttpCode(String httpCode) {
        this.httpCode = httpCode;
    }

    public void setApiCode(String apiCode) {
        this.apiCode = apiCode;
    }

    public void setApiMsg(String apiMsg) {
        this.apiMsg = apiMsg;
    }

    public void setApp(AppBean app) {
        this.app = app;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    public void setMemory(MemoryBean memory) {
        this.memory = memory;
    }

    public void setNet(NetBean net) {
        this.net = net;
    }

    public void setReq(ReqBean req) {
        this.req = req;
    }

    public static class AppBean {
        private String channel;
        private String version;
        private String pkgName;

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }
    }

    public static class DeviceBean {
        private String brand;
        private String model;
        private String version;
        private String aId;
        private String dId;
        private String imei;
        private String oaid;

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public void setOaid(String oaid) {
            this.oaid = oaid;
        }

        public void setAId(String aId) {
            this.aId = aId;
        }

        public void setDId(String dId) {
            this.dId = dId;
        }
    }

    public static class MemoryBean {
        /**
         * total and free are strings, so the sizes keep whatever units and format the caller wrote
         * them in, while low is a plain boolean.
         */
        private String total;
        private String free;
        private boolean low;

        public void setTotal(String total) {
            this.total = total;
        }

        public void setFree(String free) {
            this.free = free;
        }

        public void setLow(boolean low) {
            this.low = low;
        }
    }

    public static class NetBean {
        private String op;
        private String state;
        private String uip;
        private String pingOth;

        public void setOp(String op) {
            this.op = op;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setUip(String uip) {
            this.uip = uip;
        }

        public void setPingOth(String pingOth) {
            this.pingOth = pingOth;
        }
    }

    public static class ReqBean {
        private String params;
        /**
         * A string whose format is chosen entirely by the caller.
         */
        private String time;
        private String url;
        private String host;
        private String uId;
        private String ip;

        public void setParams(String params) {
            this.params = params;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setUId(String uId) {
            this.uId = uId;
        }
    }
}
