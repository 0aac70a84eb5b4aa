package net.evviren.dictate;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.evviren.dictate";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
  public static final String SERVER_URL = "https://api.speech-service.example";
  public static final String DEFAULT_BACKEND = "server";
  public static final String DEFAULT_LANGUAGES = "";
  public static final String GROQ_API_KEY = "";
  public static final String DEEPGRAM_API_KEY = "";
  public static final String ASSEMBLYAI_API_KEY = "";
  public static final String OPENROUTER_API_KEY = "";
  public static final String ANTHROPIC_API_KEY = "";
}
