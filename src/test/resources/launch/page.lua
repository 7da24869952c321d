-- a Lua page: it shows two lines, logs its opening and asks for the help page
print('Hello from a Lua page')
print('Events go through the bridge')
bridge:logEvent(1001, {page = 'launch'})
bridge:openPage('http://127.0.0.1:8765/page/help')
