// Part of the stand-in for the clinic's backend server: calls that exist only in the stand-in,
// to play the patient's and the clinic's side by hand (curl) — new orders, patient cancels,
// approving a doctor. Their paths start with "stub/".
package com.vellalor.doctorplus.stubs.backend;

import static com.vellalor.doctorplus.stubs.backend.AccountRoutes.PUBLIC;
import static com.vellalor.doctorplus.stubs.backend.BackendServer.ok;
import static com.vellalor.doctorplus.stubs.backend.Json.o;

final class StandInRoutes {
    private StandInRoutes() {
    }

    static void register(BackendServer s) {
        s.route("stub/newOrder.do", PUBLIC, c -> {
            long id = OrderRoutes.createWaitingOrder(s, c.needLong("doctorId", "缺少doctorId"), c.needLong("patientId", "缺少patientId"),
                    c.intv("type", 1), c.intv("book", 0) == 1, c.has("bookDate") ? c.str("bookDate") : null);
            return ok("订单已创建", o("orderId", id));
        });
        s.route("stub/patientCancel.do", PUBLIC, c -> {
            OrderRoutes.patientCancel(s, c.needLong("orderId", "缺少orderId"));
            return ok("患者已取消");
        });
        s.route("stub/approveDoctor.do", PUBLIC, c -> {
            long id = c.needLong("doctorId", "缺少doctorId");
            if (s.state.byId("doctors", id) == null) throw Refusal.notFound("医生不存在");
            s.state.byId("doctors", id).addProperty("status", 1);
            s.state.byId("doctors", id).addProperty("authenticationState", 1);
            return ok("审核通过");
        });
    }
}
