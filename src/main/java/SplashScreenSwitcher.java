import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Поток, показывающий заставку и затем переключающий на следующий экран
 */
class SplashScreenSwitcher extends Thread {
    private Display display;
    private Displayable splashScreen;
    private Displayable nextScreen;

    /**
     * Конструктор с параметрами для класса
     * @param d - объект Display
     * @param splash - экран заставки
     * @param next - экран, показываемый после заставки
     */
    public SplashScreenSwitcher(Display d, Displayable splash, Displayable next) {
        display = d;
        splashScreen = splash;
        nextScreen = next;
    }

    /**
     * Показываем заставку 5 секунд, затем следующий экран
     */
    public void run() {
        // This runs on its own thread, so the 5000 ms sleep does not block the UI event thread.
        display.setCurrent(splashScreen);

        try {
        
            Thread.sleep(5000);
        } catch (Exception e){}

        // An interrupt ends the wait early, and the next screen is still shown.
        display.setCurrent(nextScreen);
    }
}
