/*
 * Checks that ServiceFactory gives the same registered instance by name and by class. It also
 * checks that an unknown name throws a RuntimeException whose message names that unknown name.
 */
package kd.taxc.bdtaxr.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import kd.taxc.bdtaxr.mservice.upgradeservice.FinanceTaxableListUpgradeService;

class ServiceFactoryTest {

    @Test
    void answersOneRegisteredInstanceAndRefusesUnknownNames() {
        Object byName = ServiceFactory.getService("FinanceTaxableListUpgradeService");
        assertSame(byName, ServiceFactory.getService(FinanceTaxableListUpgradeService.class));
        RuntimeException e = assertThrows(RuntimeException.class, () -> ServiceFactory.getService("NoSuchService"));
        assertEquals("NoSuchService对应的服务实现未找到", e.getMessage());
    }
}
