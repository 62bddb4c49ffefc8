/*
 * Drives the plug-in through host events on a freshly loaded MCU per test and checks the views,
 * the middlewares' stored choices, the reported states and the printed output. The plug-in is
 * created once for the class, so each setup closes the old project, opens a new one and enables
 * the plug-in again on the sensor. Output checks swap System.out around a call; the @After restore
 * covers an assertion that fails mid-capture.
 */
package com.st.microxplorer.plugins.ip.plateformsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ip.plateformsettings.gui.UIBspDriver;
import com.st.microxplorer.util.CommonComponent;
import com.st.microxplorer.util.CommonComponentProvider;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The plug-in as the host stand-in joins it: one plug-in, a new project on stubs/mcu.txt per test.
 */
public class PlateformSettingsTest {
    private static PlateformSettings plugin;
    private static final PrintStream STDOUT = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Mcu mcu;
    private Middleware sensor;
    private Middleware display;
    private CommonComponentProvider provider;

    @BeforeClass
    public static void createPlugin() {
        plugin = new PlateformSettings();
    }

    @Before
    public void openProject() throws Exception {
        // Fires the close event before the new project opens, so whatever the previous test left
        // is closed first.
        MicroXplorer.command("EventMxSystemCloseProject");
        mcu = Mcu.load("stubs/mcu.txt");
        MxSystem.getMxSystem().openProject(mcu);
        sensor = (Middleware) mcu.getIP("MIDDLEWARE_SENSOR");
        display = (Middleware) mcu.getIP("MIDDLEWARE_DISPLAY");
        plugin.setIp(sensor);
        plugin.onEnablePlugin();
        provider = CommonComponent.getProvider("Platform");
    }

    @After
    public void restoreOutput() {
        System.setOut(STDOUT);
    }

    private Component view(IP mw) {
        return provider.getCommonComponent(mw);
    }

    // A view holds a label and a combo box per dependency.
    private static JComboBox<?> box(Component view, int row) {
        // Components alternate label and box per row: row 0's box is component 1, row 1's is
        // component 3.
        return (JComboBox<?>) ((Container) view).getComponent(2 * row + 1);
    }

    private static List<Object> items(JComboBox<?> box) {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < box.getItemCount(); i++)
            items.add(box.getItemAt(i));
        return items;
    }

    private static void configureSensor(Component view) {
        box(view, 0).setSelectedItem("PA5:GPIO_Output");
        box(view, 1).setSelectedItem("SPI1:SPI_Master");
    }

    private void capture() {
        printed.reset();
        System.setOut(new PrintStream(printed, true));
    }

    private String captured() {
        System.setOut(STDOUT);
        return printed.toString();
    }

    private String run(String command) {
        capture();
        MicroXplorer.command(command);
        return captured();
    }

    @Test
    public void projectChangeRegistersThePlatformProvider() {
        // Clearing the provider first shows that reopening a project registers the plug-in again.
        CommonComponent.addProvider("Platform", null);
        MxSystem.getMxSystem().openProject(mcu);
        assertSame(plugin, CommonComponent.getProvider("Platform"));
    }

    @Test
    public void onlyMiddlewaresWithBspDependenciesGetAView() {
        assertTrue(view(sensor) instanceof UIBspDriver);
        // Neither MIDDLEWARE_FS nor SPI1 gets a view; the provider answers null instead of
        // failing.
        assertFalse(provider.isCommonComponentSupported(mcu.getIP("MIDDLEWARE_FS")));
        assertNull(view(mcu.getIP("MIDDLEWARE_FS")));
        assertNull(view(mcu.getIP("SPI1")));
    }

    @Test
    public void choicesInTheViewAreStoredOnTheMiddleware() {
        Component view = view(sensor);
        assertEquals(Arrays.asList("", "PA5:GPIO_Output", "PC13:GPIO_Input"), items(box(view, 0)));
        assertEquals(Arrays.asList("", "SPI1:SPI_Master"), items(box(view, 1)));
        box(view, 0).setSelectedItem("PA5:GPIO_Output");
        // Only one of two dependencies is stored, and isBspConfigured needs every dependency key.
        assertFalse(sensor.isBspConfigured());
        // The refill that follows a choice must not send the other box's selection back.
        box(view, 1).setSelectedItem("SPI1:SPI_Master");
        // The expected string also fixes the order: LED, chosen first, before BUS.
        assertEquals("{LED=PA5:GPIO_Output, BUS=SPI1:SPI_Master}", sensor.getBspConfig().toString());
        assertTrue(sensor.isBspConfigured());
        box(view, 0).setSelectedItem("");
        assertEquals("{BUS=SPI1:SPI_Master}", sensor.getBspConfig().toString());
    }

    @Test
    public void componentStateFollowsTheBspAlone() {
        // The generic flag starts true on a loaded IP, yet the state is NOT_CONFIGURED; after both
        // choices it is CONFIGURED with the flag false.
        assertEquals("NOT_CONFIGURED", provider.getCommonComponentState(sensor));
        sensor.setConfigured(false);
        configureSensor(view(sensor));
        assertEquals("CONFIGURED", provider.getCommonComponentState(sensor));
    }

    @Test
    public void genericNotConfiguredBecomesConfiguredOnlyWithTheBsp() {
        sensor.setConfigured(false);
        // The plug-in's state is computed on demand, so setConfigurationState must run again
        // before getState shows the choices.
        plugin.setConfigurationState();
        assertEquals("NOT_CONFIGURED", plugin.getState());
        configureSensor(view(sensor));
        plugin.setConfigurationState();
        assertEquals("CONFIGURED", plugin.getState());
    }

    @Test
    public void modeChangeResetsAMiddlewareUsingTheInstanceInAnotherMode() {
        Component view = view(sensor);
        configureSensor(view);
        // Master is the mode already chosen, so the choice stays; Slave changes the mode of a used
        // instance, which clears the whole config, LED included, drops the generic flag and
        // refills the boxes.
        MicroXplorer.command("EventMcuChangeMode SPI1 Master");
        assertTrue(sensor.isBspConfigured());
        MicroXplorer.command("EventMcuChangeMode SPI1 Slave");
        assertTrue(sensor.getBspConfig().isEmpty());
        assertFalse(sensor.isConfigured());
        assertEquals("NOT_CONFIGURED", provider.getCommonComponentState(sensor));
        assertEquals("", box(view, 0).getSelectedItem());
        assertEquals(Arrays.asList("", "SPI1:SPI_Slave"), items(box(view, 1)));
    }

    @Test
    public void unknownInstanceIsSkippedAndDisabledInstanceResets() {
        configureSensor(view(sensor));
        // An instance the MCU lacks changes nothing; SPI1 with no mode is disabled, which clears
        // the config.
        MicroXplorer.command("EventMcuChangeMode UNKNOWN");
        assertTrue(sensor.isBspConfigured());
        MicroXplorer.command("EventMcuChangeMode SPI1");
        assertTrue(sensor.getBspConfig().isEmpty());
    }

    @Test
    public void pinoutChangeResetsOnlyTheMiddlewareUsingTheGonePin() {
        Component sensorView = view(sensor);
        Component displayView = view(display);
        configureSensor(sensorView);
        box(displayView, 0).setSelectedItem("PC13:GPIO_Input");
        box(displayView, 1).setSelectedItem("I2C1:I2C_I2C");
        // The new pinout holds only PC13 as an input, so PA5 is gone: the sensor, whose LED used
        // PA5, loses its config, while the display, using PC13 in that mode, keeps its own.
        MicroXplorer.command("EventMcuPinoutChange PC13:GPIO_Input");
        assertTrue(sensor.getBspConfig().isEmpty());
        assertTrue(display.isBspConfigured());
        assertEquals(Arrays.asList("", "PC13:GPIO_Input"), items(box(sensorView, 0)));
    }

    @Test
    public void pinoutChangeOfAnUnrelatedPinKeepsTheMiddleware() {
        configureSensor(view(sensor));
        // PA5 stays an output and only PC13 changes, which the sensor does not use.
        MicroXplorer.command("EventMcuPinoutChange PA5:GPIO_Output,PC13:GPIO_Output");
        assertTrue(sensor.isBspConfigured());
    }

    @Test
    public void parameterChangeRefreshesOnlyForAMiddlewareWithAView() {
        view(sensor);
        // The sensor's status line shows the model was refreshed; SPI1 has no view, so nothing is
        // printed.
        assertTrue(run("EventMcuSetIPParameter sensor").contains("BSP MIDDLEWARE_SENSOR"));
        assertTrue(run("EventMcuSetThirdPartyParameter sensor").contains("BSP MIDDLEWARE_SENSOR"));
        assertEquals("", run("EventMcuSetIPParameter SPI1"));
    }

    @Test
    public void pinContextAndMiddlewareEventsRefreshTheModel() {
        // Pin label and pin context events refresh with the pinout flag set, so the pinout line
        // comes first.
        assertTrue(run("EventMcuSetPinLabel PA5").startsWith("BSP: pinout changed"));
        assertTrue(run("EventMcuChangePinContext PA5").startsWith("BSP: pinout changed"));
        // A middleware event refreshes even for MIDDLEWARE_FS, which has no view, but not for
        // SPI1.
        assertTrue(run("EventMcuChangeServiceOrMiddleware MIDDLEWARE_FS").contains("BSP MIDDLEWARE_SENSOR"));
        assertEquals("", run("EventMcuChangeServiceOrMiddleware SPI1"));
        assertEquals("", run("EventMcuContextChange SPI1"));
    }

    @Test
    public void packRemovalDropsOnlyThatPacksMiddlewaresAndViews() {
        Component sensorView = view(sensor);
        Component displayView = view(display);
        // After PackA's removal only the display is printed. The later addition refills the
        // display's view with the new I2C1 mode, while the sensor's old view stays unchanged even
        // when done names the sensor.
        String out = run("EventMcuRemoveThirdParty PackA");
        assertFalse(out.contains("MIDDLEWARE_SENSOR"));
        assertTrue(out.contains("BSP MIDDLEWARE_DISPLAY"));
        mcu.getIP("SPI2").getModesSet().add(new Mode("Master"));
        mcu.getIP("I2C1").getModesSet().add(new Mode("SMBus"));
        assertTrue(run("EventMcuAddThirdParty").contains("BSP MIDDLEWARE_DISPLAY"));
        plugin.done("EventMcuAddThirdParty", sensor);
        assertTrue(items(box(displayView, 1)).contains("I2C1:I2C_SMBus"));
        assertFalse(items(box(sensorView, 1)).contains("SPI2:SPI_Master"));
    }

    @Test
    public void secondViewReplacesTheFirstAsObserver() {
        // A second request builds a new panel; after a choice in it, only that panel is refilled
        // with the SPI2 mode added in between.
        Component first = view(sensor);
        Component second = view(sensor);
        box(second, 1).setSelectedItem("SPI1:SPI_Master");
        mcu.getIP("SPI2").getModesSet().add(new Mode("Master"));
        box(second, 0).setSelectedItem("PA5:GPIO_Output");
        assertTrue(items(box(second, 1)).contains("SPI2:SPI_Master"));
        assertFalse(items(box(first, 1)).contains("SPI2:SPI_Master"));
    }

    @Test
    public void projectCloseClearsTheViews() {
        Component view = view(sensor);
        MicroXplorer.command("EventMxSystemCloseProject");
        // After closing, the printing observer is no longer told, and the old view is not refilled
        // on a later addition.
        assertEquals("", run("EventMcuSetIPParameter sensor"));
        // A closed project's view no longer follows the model.
        mcu.getIP("SPI2").getModesSet().add(new Mode("Master"));
        MicroXplorer.command("EventMcuAddThirdParty");
        assertFalse(items(box(view, 1)).contains("SPI2:SPI_Master"));
    }

    @Test
    public void actionDoneRefreshesTheMiddlewaresView() {
        Component view = view(sensor);
        mcu.getIP("SPI2").getModesSet().add(new Mode("Slave"));
        // Both done forms refill the view; each SPI2 mode added shows up only after the call.
        plugin.done("EventMcuSetIPParameter", sensor);
        assertTrue(items(box(view, 1)).contains("SPI2:SPI_Slave"));
        mcu.getIP("SPI2").getModesSet().add(new Mode("Master"));
        plugin.done("EventMcuSetIPParameter", sensor, view);
        assertTrue(items(box(view, 1)).contains("SPI2:SPI_Master"));
    }

    @Test
    public void commandLineObserverPrintsEachChange() {
        Component view = view(sensor);
        capture();
        configureSensor(view);
        String out = captured();
        assertTrue(out.contains("BSP MIDDLEWARE_SENSOR: NOT_CONFIGURED {LED=PA5:GPIO_Output}"));
        assertTrue(out.contains("BSP MIDDLEWARE_SENSOR: CONFIGURED {LED=PA5:GPIO_Output, BUS=SPI1:SPI_Master}"));
    }
}
